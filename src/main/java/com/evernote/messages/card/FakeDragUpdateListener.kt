/*
 * Converts an animator's integer values into incremental fake-drag steps on the pager.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import com.evernote.ui.widget.LeftSwipeViewPager

class FakeDragUpdateListener internal constructor(private val pager: LeftSwipeViewPager) : ValueAnimator.AnimatorUpdateListener {

    private var lastValue: Int = 0

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (pager.isFakeDragging && pager.isSwipeEnabled()) {
            val next = animation.animatedValue as Int
            // Drags by the negative change since the last step: going from 0 to 40 calls
            // fakeDragBy(-40.0).
            pager.fakeDragBy((lastValue - next).toFloat())
            lastValue = next
        }
    }
}
