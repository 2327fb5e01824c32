package com.evernote.android.collect.gallery

import android.graphics.Rect
import android.view.View

/** Geometry of the gallery's views on screen. */
object JsAction {

    /** True when both views are shown and their rectangles on screen intersect. */
    @JvmStatic
    fun overlaps(first: View?, second: View?): Boolean {
        if (first == null || second == null || !first.isShown || !second.isShown) {
            return false
        }
        return screenRect(first).intersect(screenRect(second))
    }

    private fun screenRect(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
