package com.evernote

import android.graphics.Bitmap

/**
 * The bitmap scaled to the given width, its height following so the aspect ratio stays; null
 * when either the bitmap or the width has no size. The long image's corner pictures and
 * background tile are scaled with it to 100 dp.
 */
fun Bitmap.scaleTo(width: Int): Bitmap? {
    if (width <= 0 || this.width <= 0 || this.height <= 0) {
        return null
    }
    val height = maxOf(1, Math.round(this.height.toFloat() * width / this.width))
    return Bitmap.createScaledBitmap(this, width, height, true)
}
