/*
 * Reports the start and end of one item's move animation to the item animator; on cancel it
 * returns the view to its laid-out position along each axis that moved.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

internal class MoveAnimatorListener(
        private val animator: BaseItemAnimator,
        private val holder: RecyclerView.ViewHolder,
        private val deltaX: Int,
        private val view: View,
        private val deltaY: Int,
        private val viewAnimator: ViewPropertyAnimator
) : BaseItemAnimator.ItemAnimatorListener() {
    override fun onAnimationStart(animation: Animator) {
        animator.dispatchMoveStarting(holder)
    }

    override fun onAnimationCancel(animation: Animator) {
        if (deltaX != 0) {
            view.translationX = 0f
        }
        if (deltaY != 0) {
            view.translationY = 0f
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // Detach first, because a view's ViewPropertyAnimator is reused and would otherwise call
        // this listener again for later animations.
        viewAnimator.setListener(null)
        animator.dispatchMoveFinished(holder)
        animator.pendingMoves.remove(holder)
        animator.dispatchFinishedWhenDone()
    }

}
