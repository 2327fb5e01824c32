package com.evernote.ui.skittles

import android.content.res.Resources

/**
 * Follows the scrolling of a note to decide when its edit skittle shows: once the note has been
 * scrolled far enough in one direction, scrolling down hides it and scrolling up (or reaching the
 * top) shows it. reset() starts the count again after the skittle changed.
 */
class SkittleController {

    /** [changed]: the scroll went far enough to decide; [show]: the skittle should show. */
    class ScrollResult(val changed: Boolean, val show: Boolean)

    /** The distance scrolled in the current direction: positive down, negative up. */
    private var distance = 0

    fun onScroll(y: Int, oldY: Int): ScrollResult {
        val dy = y - oldY
        // A change of direction starts the count again.
        if (dy > 0 && distance < 0 || dy < 0 && distance > 0) {
            distance = 0
        }
        distance += dy
        return when {
            y <= 0 -> ScrollResult(true, true)
            distance >= threshold -> ScrollResult(true, false)
            distance <= -threshold -> ScrollResult(true, true)
            else -> ScrollResult(false, false)
        }
    }

    fun reset() {
        distance = 0
    }

    private companion object {
        /** 24dp in pixels: smaller scrolls do not move the skittle. */
        val threshold = (24 * Resources.getSystem().displayMetrics.density).toInt()
    }
}
