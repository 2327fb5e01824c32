/*
 * Handles the animation of the outgoing view in a change, reporting its start and finish for
 * oldHolder with oldItem true and then dropping oldHolder from pendingChanges.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

internal class OldHolderChangeListener(
        private val animator: BaseItemAnimator,
        private val holder: BaseItemAnimator.ChangeInfo,
        private val viewAnimator: ViewPropertyAnimator,
        private val view: View
) : BaseItemAnimator.ItemAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        viewAnimator.setListener(null)
        // These resets also run after a cancel, since Animator calls onAnimationEnd then too, so
        // the view is left opaque at its laid-out position.
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        animator.dispatchChangeFinished(holder.oldHolder, true)
        if (holder.oldHolder != null) {
            animator.pendingChanges.remove(holder.oldHolder!!)
        }
        animator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animation: Animator) {
        animator.dispatchChangeStarting(holder.oldHolder, true)
    }
}
