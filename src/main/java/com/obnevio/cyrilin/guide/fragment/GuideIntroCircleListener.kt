/*
 * When the watched Lottie view finishes, this listener starts the circle animation on the
 * step-zero circle view and resumes the waiting coroutine with true. It first removes every
 * listener from the finished view, so replaying that view later does not run this handler again.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlinx.coroutines.CancellableContinuation

class GuideIntroCircleListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_circle)?.let {
            it.setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json")
            it.setMaintainOriginalImageBounds(true)
            it.playAnimation()
            // The isActive check skips the resume if the coroutine was cancelled or already
            // resumed, because resuming twice throws.
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(true))
            }
        }
    }
}
