package com.obnevio.ralverix.util

import android.graphics.Bitmap
import android.util.LruCache

/**
 * sizeOf is not overridden, so this limit counts entries, not bytes.
 */
class PageBitmapCache : LruCache<String, Bitmap>(4 * 1024 * 1024) {
    companion object {
        @Volatile
        private var instance: PageBitmapCache? = null

        fun getInstance(): PageBitmapCache {
            // Double-checked locking on the volatile field creates at most one instance.
            instance ?: synchronized(this) {
                instance ?: PageBitmapCache().also { instance = it }
            }
            return instance as PageBitmapCache
        }
    }
}
