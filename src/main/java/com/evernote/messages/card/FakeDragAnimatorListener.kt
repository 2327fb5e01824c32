/*
 * Ends the pager's fake drag when its animator finishes or is cancelled, so the pager leaves drag
 * mode either way.
 */
package com.evernote.messages.card

import android.animation.Animator
import com.evernote.ui.widget.LeftSwipeViewPager

class FakeDragAnimatorListener internal constructor(private val presenter: LeftSwipeViewPager) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
        // endFakeDrag is only called while a fake drag is still active.
        if (presenter.isFakeDragging) {
            presenter.endFakeDrag()
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (presenter.isFakeDragging) {
            presenter.endFakeDrag()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
