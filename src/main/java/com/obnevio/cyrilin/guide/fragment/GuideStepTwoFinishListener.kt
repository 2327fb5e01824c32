/*
 * Runs the move back from guide step three to step two. The step-three content animation plays in
 * reverse; then step three's container is hidden, step two's is shown, and step two's content,
 * bubble and circle animations play forward in turn before the coroutine is resumed with true. The
 * later stages do the same view work as the forward step-one-to-two chain but use their own
 * listener classes. Each listener removes all listeners from the view it was waiting on when it
 * fires, so reused views do not trigger an old stage again.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlinx.coroutines.CancellableContinuation

class GuideStepTwoFinishListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3)?.let {
            // 反向播放第三步动画
            it.progress = 1f
            it.speed = -2f
            it.setImageAssetDelegate(fragment.imageLoader)
            it.addAnimatorListener(GuideStepTwoReplayListener(it, fragment, continuation))
            it.playAnimation()
        }
    }

    class GuideStepTwoReplayListener(
            private val animationView: LottieAnimationView,
            private val fragment: CyriLinConnectedGuideFragment,
            private val continuation: CancellableContinuation<Boolean>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            animationView.removeAllAnimatorListeners()
            animationView.removeAllUpdateListeners()
            fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_3)?.visibility = View.GONE // 隐藏第三步的容器
            fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_2)?.visibility = View.VISIBLE // 显示第二步的容器
            // 设置第二步的动画
            fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2)?.let {
                // iv_item_image_2 may still hold progress 1 and speed -2 from the reverse play in
                // the step-two-to-three chain. Resetting both to 0 and 1 here makes it play
                // forward from the start again.
                it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_content_2.json")
                it.progress = 0f
                it.speed = 1f
                it.setImageAssetDelegate(fragment.imageAssetDelegate)
                it.setMaintainOriginalImageBounds(true)
                it.addAnimatorListener(GuideStepTwoBubbleReplayListener(it, fragment, continuation))
                it.playAnimation()
            }
        }

        class GuideStepTwoBubbleReplayListener(
                private val animationView: LottieAnimationView,
                private val fragment: CyriLinConnectedGuideFragment,
                private val continuation: CancellableContinuation<Boolean>
        ) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animationView.removeAllAnimatorListeners()
                animationView.removeAllUpdateListeners()
                fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_bubble)?.let {
                    // fragment.isChinese selects the cn or en bubble asset.
                    it.setAnimation("cyrilin/connected/${if (fragment.isChinese) "cn" else "en"}/data_lottie_cyrilin_connected_guide_bubble_2.json")
                    it.progress = 0f
                    it.speed = 1f
                    it.setMaintainOriginalImageBounds(true)
                    it.addAnimatorListener(GuideStepTwoCircleReplayListener(it, fragment, continuation))
                    it.playAnimation()
                }
            }

            class GuideStepTwoCircleReplayListener(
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
                        // The continuation is resumed only here, at the end of the chain, and only
                        // while it is still active, because a second resume throws. If the circle
                        // view is not found, this listener does not resume it.
                        if (continuation.isActive) {
                            continuation.resumeWith(Result.success(true))
                        }
                    }
                }
            }
        }
    }
}
