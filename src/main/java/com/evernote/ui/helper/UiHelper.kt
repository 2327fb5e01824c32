package com.evernote.ui.helper

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Bitmap helpers for screens that save what they show.
 */
object UiHelper {

    /**
     * Draws [foreground] over [background], both from the top-left corner, into a new bitmap as
     * large as the larger of the two (the pen page's strokes over its paper, for the page cache).
     * With one of them null the other is copied; with both null there is nothing to merge (null).
     */
    @JvmStatic
    fun mergeBitmaps(foreground: Bitmap?, background: Bitmap?): Bitmap? {
        if (foreground == null && background == null) return null
        val width = maxOf(foreground?.width ?: 0, background?.width ?: 0)
        val height = maxOf(foreground?.height ?: 0, background?.height ?: 0)
        if (width <= 0 || height <= 0) return null
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        background?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        foreground?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        return result
    }
}
