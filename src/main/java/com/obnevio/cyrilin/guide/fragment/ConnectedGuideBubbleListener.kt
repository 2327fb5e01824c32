/*
 * Runs the first step of the connected-device guide as a chain of animation callbacks. The chain
 * starts when animationView's animation ends. It then shows step 0 and plays a language-specific
 * bubble. When the bubble ends, it starts the circle animation and wakes the coroutine waiting on
 * the continuation. That coroutine resumes while the circle is still playing, not after it. If the
 * bubble or circle view is missing, the continuation is not resumed here.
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

// Shows the first guide step with its bubble, then its circle, and resumes the continuation with true.
internal class ConnectedGuideBubbleListener(
        private val animationView: LottieAnimationView,
        private val fragment: CyriLinConnectedGuideFragment,
        private val continuation: CancellableContinuation<Boolean>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // Removing every listener, this one included, keeps a later end event on animationView
        // from running the sequence again.
        animationView.removeAllAnimatorListeners()
        animationView.removeAllUpdateListeners()
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_1)?.visibility =
                View.GONE
        fragment.contentView.findViewById<ConstraintLayout>(R.id.cl_guide_0)?.visibility =
                View.VISIBLE
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0)
            ?.setImageResource(R.drawable.ic_cyrilin_connected_guid_default)
        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_bubble)?.apply {
            // The asset folder follows fragment.isChinese: true loads
            // cyrilin/connected/cn/data_lottie_cyrilin_connected_guide_bubble_0.json, false loads
            // the en copy.
            setAnimation(
                    "cyrilin/connected/${if (fragment.isChinese) "cn" else "en"}/data_lottie_cyrilin_connected_guide_bubble_0.json"
            )
            // Resetting progress and speed makes the bubble play from its first frame, forwards,
            // even if this view played before.
            progress = 0f
            speed = 1f
            addAnimatorListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Clearing the bubble's listeners lets the circle start only once per bubble
                    // run.
                    removeAllAnimatorListeners()
                    removeAllUpdateListeners()
                    fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_circle)
                        ?.apply {
                            visibility =
                                    View.VISIBLE
                            setAnimation(
                                    "cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json"
                            )
                            setMaintainOriginalImageBounds(true)
                            playAnimation()

                            // The isActive check skips resuming when the waiting coroutine was
                            // cancelled or already resumed; resuming twice would throw.
                            if (continuation.isActive) {
                                continuation.resume(true)
                            }
                        }
                }

            })
            // Everything after this runs from the bubble's end callback.
            playAnimation()
        }
    }
}
