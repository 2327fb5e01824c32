/*
 * Derives cache directories, PNG file paths and in-memory keys for page snapshots. Favorite pages
 * use the raw key and a fixed cache.png name. Notebook pages name the file and key after the
 * page's latest database timestamp, so a newer edit maps to a new file. The same resolution rules
 * feed saving, existence checks and deletion.
 */
package com.obnevio.ralverix.util

import android.graphics.Bitmap
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import logging3.Timber as AppLogger
import java.io.File

object PageCacheManager {
    fun cacheDirFor(nbGuid: String?, page: Int, pageGuid: String?, useRawKey: Boolean): String =
        buildCacheDir(nbGuid, page, pageGuid, useRawKey)

    private fun buildCacheDir(nbGuid: String?, page: Int, pageGuid: String?, useRawKey: Boolean): String {
        // Uses pageGuid unless it is null, empty, or equal to the page number as text. For
        // example, page 3 with pageGuid null or "3" gives "3".
        val resolvedPageGuid = pageGuid?.takeIf { it.isNotEmpty() && page.toString() != it } ?: page.toString()
        // The raw key selects the favorite store's directory, and otherwise the offline store's
        // directory.
        val pageDir = if (useRawKey) {
            FavoriteFileStore.getPageDir(nbGuid.orEmpty(), resolvedPageGuid)
        } else {
            OfflineFileStore.pageDirPath(nbGuid.orEmpty(), resolvedPageGuid)
        }
        return "$pageDir${File.separatorChar}cache"
    }

    private fun buildPageFilePath(nbGuid: String?, page: Int, pageGuid: String?, useRawKey: Boolean): String {
        val cacheDir = buildCacheDir(nbGuid, page, pageGuid, useRawKey)
        // Non-raw pages are named after the latest timestamp, such as cache/123.png, so paths
        // change whenever the timestamp does.
        val fileName = if (useRawKey) {
            "cache"
        } else {
            RalveRixNotebookDatabase.queryPageLatestTimestamp(nbGuid, page, pageGuid).toString()
        }
        return "$cacheDir${File.separatorChar}$fileName.png"
    }

    fun savePageBitmap(bitmap: Bitmap?, drawParam: PenDotSession) {
        if (bitmap == null) return
        RalveRixNotebookDatabase.asyncQuery(PageCacheWriter(bitmap, drawParam)).subscribe()
    }

    fun deletePageCache(nbGuid: String, page: Int, pageGuid: String?) {
        runCatching {
            // Removes only the timestamp-based key, so it must run before the timestamp changes,
            // or an older entry stays in memory.
            PageBitmapCache.getInstance().remove(buildCacheKey(false, nbGuid, page, pageGuid))
            val file = File(buildPageFilePath(nbGuid, page, pageGuid, false))
            if (file.exists()) {
                file.delete()
                AppLogger.d { "deletePageCache  $nbGuid $page $pageGuid" }
            }
        }.onFailure {
            AppLogger.e(it) { "deletePageCache onFailure $nbGuid $page $pageGuid" }
        }
    }

    /**
     * The raw key uses pageGuid as passed, not the resolved value. For example, notebook "n", page
     * 2 and pageGuid null give "n_null", while the non-raw form gives "n_2_" followed by the
     * timestamp.
     */
    fun buildCacheKey(useRawKey: Boolean, nbGuid: String?, page: Int, pageGuid: String?): String {
        val resolvedPageGuid = pageGuid?.takeIf { it.isNotEmpty() && page.toString() != it } ?: page.toString()
        return when (useRawKey) {
            true -> "${nbGuid}_$pageGuid"
            false -> "${nbGuid}_${resolvedPageGuid}_${RalveRixNotebookDatabase.queryPageLatestTimestamp(nbGuid, page, pageGuid)}"
        }
    }

    /**
     * An extension inside the object, so outside callers need with(PageCacheManager) to reach it.
     */
    fun PenDotSession.getPageFilePath(): String = buildPageFilePath(
        noteBookGuid, page, pageGuid, useRawKey
    )

    fun hasFavoriteCache(favoriteGuid: String, pageGuid: String): Boolean {
        // The raw key ignores page for the file name, and the 0 matters only if pageGuid is empty.
        return File(buildPageFilePath(favoriteGuid, 0, pageGuid, true)).exists()
    }

    fun hasPageCache(nbGuid: String, page: Int, pageGuid: String?): Boolean {
        return File(buildPageFilePath(nbGuid, page, pageGuid, false)).exists()
    }
}
