/*
 * Runs the move from guide step two to step three. The outer listener plays the step-two content
 * animation backwards. When that ends, the step-two container is hidden, step three's container is
 * shown and its content plays forward, then its language-specific bubble, then the step-three
 * circle, and finally the shared continuation is resumed with true. Each stage's listener is
 * registered on the view it waits for and clears all listeners from that view when it fires, so
 * one run of the chain advances each stage only once.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlinx.coroutines.CancellableContinuation

class GuideStepThreeFinishListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2)?.let {
            // 反向播放第二步动画
            it.progress = 1f
            it.speed = -2f
            it.setImageAssetDelegate(fragment.imageAssetDelegate)
            it.addAnimatorListener(GuideStepThreeContentListener(it, fragment, continuation))
            it.playAnimation()
        }
    }

    class GuideStepThreeContentListener(
            private val animationView: LottieAnimationView,
            private val fragment: CyriLinConnectedGuideFragment,
            private val continuation: CancellableContinuation<Boolean>
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            animationView.removeAllAnimatorListeners()
            animationView.removeAllUpdateListeners()
            fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_2)?.visibility = View.GONE // 隐藏第二步的容器
            fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_3)?.visibility = View.VISIBLE // 显示第三步的容器
            // 设置第三步的动画
            fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3)?.let {
                // Progress and speed are reset because the step-three-to-two replay chain leaves
                // this view at progress 1 and speed -2. Step three's view uses
                // fragment.imageLoader, not the delegate given to step two's view.
                it.progress = 0f
                it.speed = 1f
                it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_content_3.json")
                it.setImageAssetDelegate(fragment.imageLoader)
                it.setMaintainOriginalImageBounds(true)
                it.addAnimatorListener(GuideStepThreeBubbleListener(it, fragment, continuation))
                it.playAnimation()
            }
        }

        class GuideStepThreeBubbleListener(
                private val animationView: LottieAnimationView,
                private val fragment: CyriLinConnectedGuideFragment,
                private val continuation: CancellableContinuation<Boolean>
        ) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animationView.removeAllAnimatorListeners()
                animationView.removeAllUpdateListeners()
                fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3_bubble)?.let {
                    // The cn or en folder comes from fragment.isChinese.
                    it.setAnimation("cyrilin/connected/${if (fragment.isChinese) "cn" else "en"}/data_lottie_cyrilin_connected_guide_bubble_3.json")
                    it.progress = 0f
                    it.speed = 1f
                    it.setMaintainOriginalImageBounds(true)
                    it.addAnimatorListener(GuideStepThreeCircleListener(it, fragment, continuation))
                    it.playAnimation()
                }
            }

            class GuideStepThreeCircleListener(
                    private val animationView: LottieAnimationView,
                    private val fragment: CyriLinConnectedGuideFragment,
                    private val continuation: CancellableContinuation<Boolean>
            ) : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    animationView.removeAllAnimatorListeners()
                    animationView.removeAllUpdateListeners()
                    fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3_circle)?.let {
                        it.visibility = View.VISIBLE
                        it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json")
                        it.setMaintainOriginalImageBounds(true)
                        it.playAnimation()
                        // The guard skips resuming a coroutine that was cancelled or already
                        // resumed, since a second resume throws IllegalStateException. If
                        // iv_item_image_3_circle is not found, the let block is skipped and this
                        // listener does not resume the continuation.
                        if (continuation.isActive) {
                            continuation.resumeWith(Result.success(true))
                        }
                    }
                }
            }
        }
    }
}
