package com.evernote.widget

import android.graphics.Bitmap
import android.util.LruCache

/**
 * The bitmaps drawn for the app's widgets, kept in memory by key up to a sixteenth of the heap; the
 * application empties it when its UI is hidden.
 */
object WidgetBitmapCache {

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024L / 16L).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    @JvmStatic
    fun getCache(): LruCache<String, Bitmap> = cache
}
