/*
 * Runs on the database's async path. It puts the bitmap into the in-memory cache under the session
 * key, then empties the page's cache directory or creates it. It then writes the bitmap as PNG to
 * the session's file path and returns that file.
 */
package com.obnevio.ralverix.util

import android.graphics.Bitmap
import com.evernote.util.FileUtils2
import java.io.File

internal class PageCacheWriter(
    private val bitmap: Bitmap,
    private val drawParam: PenDotSession
) : () -> File {
    override fun invoke(): File {
        // Android's createBitmap(source) returns an immutable bitmap, which is what the memory
        // cache holds.
        val cacheBitmap = Bitmap.createBitmap(bitmap)
        PageBitmapCache.getInstance().put(drawParam.buildKey(), cacheBitmap)
        val cacheDir = File(PageCacheManager.cacheDirFor(drawParam.noteBookGuid, drawParam.page, drawParam.pageGuid, drawParam.useRawKey))
        // Clearing everything drops PNGs named after older timestamps, so only the newest snapshot
        // stays on disk.
        if (cacheDir.exists()) {
            val files = cacheDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        FileUtils2.deleteRecursive(file)
                    } else {
                        file.delete()
                    }
                }
            }
        } else {
            cacheDir.mkdirs()
        }
        val cacheFile = File(with(PageCacheManager) { drawParam.getPageFilePath() })
        if (cacheFile.exists()) {
            cacheFile.delete()
        }

        FileUtils2.saveBitmapAsPng(cacheBitmap, cacheFile)
        return cacheFile
    }
}
