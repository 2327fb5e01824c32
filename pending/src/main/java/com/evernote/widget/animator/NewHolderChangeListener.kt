/*
 * Handles the animation of the incoming view in a change. It reports the start and finish for
 * newHolder with oldItem false, restores the view's alpha and translation at the end, then drops
 * newHolder from pendingChanges before asking the animator to finish if idle.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

internal class NewHolderChangeListener(
        private val animator: BaseItemAnimator,
        private val holder: BaseItemAnimator.ChangeInfo,
        private val viewAnimator: ViewPropertyAnimator,
        private val view: View
) : BaseItemAnimator.ItemAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        viewAnimator.setListener(null)
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        animator.dispatchChangeFinished(holder.newHolder, false)
        if (holder.newHolder != null) {
            animator.pendingChanges.remove(holder.newHolder!!)
        }
        animator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animation: Animator) {
        animator.dispatchChangeStarting(holder.newHolder, false)
    }
}
