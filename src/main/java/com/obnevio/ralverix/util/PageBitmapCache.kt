/*
 * Process-wide LRU of page bitmaps keyed by string. Once the total bitmap bytes pass 4 MiB, the
 * least-recently-used entries are evicted. getInstance creates the single instance lazily with
 * double-checked locking.
 */
package com.obnevio.ralverix.util

import android.graphics.Bitmap
import android.util.LruCache

/**
 * sizeOf returns each bitmap's byte count, so this limit counts bytes.
 */
class PageBitmapCache : LruCache<String, Bitmap>(4 * 1024 * 1024) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount

    companion object {
        @Volatile
        private var instance: PageBitmapCache? = null

        fun getInstance(): PageBitmapCache {
            instance ?: synchronized(this) {
                instance ?: PageBitmapCache().also { instance = it }
            }
            return instance as PageBitmapCache
        }
    }
}
