/*
 * Moves the connected-device guide from step 0 to step 1 once animationView's animation ends. It
 * first stops and hides the step-0 circle that ConnectedGuideBubbleListener started. It then swaps
 * the step containers and plays the language-specific bubble for step 1. When that bubble ends, it
 * shows the circle and resumes the waiting coroutine while the circle is still playing. If a
 * needed view lookup returns null, the later steps and the resume do not happen.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Hides the first guide step, shows the second one with its bubble, then its circle, and resumes the continuation with true.
internal class ConnectedGuideSecondBubbleListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // Removing this listener first stops a repeated end event from replaying the transition.
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_circle)?.apply {
            // The step-0 circle is cancelled before its container goes GONE. INVISIBLE keeps its
            // layout space if step 0 is shown again.
            cancelAnimation()
            clearAnimation()
            visibility = View.INVISIBLE
        }
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_0)?.visibility =
                View.GONE
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_1)?.visibility =
                View.VISIBLE
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1)
            ?.setImageResource(R.drawable.ic_cyrilin_connected_guid_default)
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_bubble)?.apply {
            setAnimation(
                    "cyrilin/connected/${if (fragment.isChinese) "cn" else "en"}/data_lottie_cyrilin_connected_guide_bubble_1.json"
            )
            // Progress 0 and speed 1 make the bubble replay from the start, forwards, on every
            // transition.
            progress = 0f
            speed = 1f
            setMaintainOriginalImageBounds(true)
            addAnimatorListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Dropping the bubble's listeners keeps the circle and the resume to one run
                    // per bubble.
                    removeAllAnimatorListeners()
                    removeAllUpdateListeners()
                    fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_circle)
                        ?.apply {
                            visibility = View.VISIBLE
                            // Step 1 uses the same circle asset as step 0; only the bubble asset
                            // differs.
                            setAnimation(
                                    "cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json"
                            )
                            setMaintainOriginalImageBounds(true)
                            playAnimation()

                            // Guarding with isActive avoids resuming a cancelled or already
                            // resumed continuation.
                            if (continuation.isActive) {
                                continuation.resume(true)
                            }
                        }
                }

            })
            playAnimation()
        }
    }
}
