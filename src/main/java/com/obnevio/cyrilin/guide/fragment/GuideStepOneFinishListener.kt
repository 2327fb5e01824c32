/*
 * Runs the move from guide step one to step two as a chain of animation-end callbacks. The outer
 * listener stops and hides the step-one circle, swaps the step-one container for step two's, and
 * plays step two's content animation. The nested listener then plays the language-specific bubble,
 * and the innermost one shows and plays the step-two circle before resuming the coroutine with
 * true. Each listener sits on the view it waits for and removes all listeners from that view when
 * it fires, so views reused later do not re-enter this chain. The one continuation is passed down
 * unchanged and is resumed only at the end.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlinx.coroutines.CancellableContinuation

class GuideStepOneFinishListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_circle)?.let {
            // Stops the step-one circle and makes it invisible before its container is hidden, so
            // its playback does not carry on out of view.
            it.cancelAnimation()
            it.clearAnimation()
            it.visibility = View.INVISIBLE
        }
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_1)?.visibility = View.GONE // 隐藏第一步的容器
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_2)?.visibility = View.VISIBLE // 显示第二步的容器
        // 设置第二步的动画
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2)?.let {
            it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_content_2.json")
            // Rewinds to the first frame at normal forward speed. The reverse replay in the
            // step-three chain leaves this same view at progress 1 and speed -2, so both values
            // must be reset before it plays forward.
            it.progress = 0f
            it.speed = 1f
            it.setImageAssetDelegate(fragment.imageAssetDelegate)
            it.setMaintainOriginalImageBounds(true)
            it.addAnimatorListener(GuideStepTwoContentListener(it, fragment, continuation))
            it.playAnimation()
        }
    }

    class GuideStepTwoContentListener(
            private val animationView: LottieAnimationView,
            private val fragment: CyriLinConnectedGuideFragment,
            private val continuation: CancellableContinuation<Boolean>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            animationView.removeAllAnimatorListeners()
            animationView.removeAllUpdateListeners()
            fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_bubble)?.let {
                // fragment.isChinese picks the bubble asset folder: true loads the cn copy, false
                // the en copy.
                it.setAnimation("cyrilin/connected/${if (fragment.isChinese) "cn" else "en"}/data_lottie_cyrilin_connected_guide_bubble_2.json")
                it.progress = 0f
                it.speed = 1f
                it.setMaintainOriginalImageBounds(true)
                it.addAnimatorListener(GuideStepTwoBubbleListener(it, fragment, continuation))
                it.playAnimation()
            }
        }

        class GuideStepTwoBubbleListener(
                private val animationView: LottieAnimationView,
                private val fragment: CyriLinConnectedGuideFragment,
                private val continuation: CancellableContinuation<Boolean>
        ) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animationView.removeAllAnimatorListeners()
                animationView.removeAllUpdateListeners()
                fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_circle)?.let {
                    it.visibility = View.VISIBLE
                    it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json")
                    it.setMaintainOriginalImageBounds(true)
                    it.playAnimation()
                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(true))
                    }
                }
            }
        }
    }
}
