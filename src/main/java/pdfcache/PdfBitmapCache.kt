package pdfcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import pdfmodel.PdfPage
import java.io.File
import java.io.FileOutputStream

/**
 * Page thumbnails of PDF documents: in memory (up to [maxBytes] of bitmaps), then on disk where
 * PdfWorker (pdfproducer) leaves them, under the app's cache folder.
 */
class PdfBitmapCache(context: Context, maxBytes: Int = DEFAULT_MAX_BYTES) {
    private val appContext: Context = context.applicationContext ?: context

    private val memory = object : LruCache<String, Bitmap>(maxBytes) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /** The page's thumbnail, from memory or disk; null when it was not drawn yet. */
    fun getBitmap(pdfPage: PdfPage, page: Int): Bitmap? {
        val memoryKey = memoryKey(pdfPage, page)
        memory.get(memoryKey)?.let {
            if (!it.isRecycled) {
                return it
            }
            memory.remove(memoryKey)
        }
        val file = thumbnailFile(appContext, pdfPage.key, page)
        if (!file.isFile) {
            return null
        }
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        memory.put(memoryKey, bitmap)
        return bitmap
    }

    /** Keeps the page's thumbnail in memory and writes it to disk for the next time. */
    fun putBitmap(pdfPage: PdfPage, page: Int, bitmap: Bitmap) {
        memory.put(memoryKey(pdfPage, page), bitmap)
        writeThumbnail(thumbnailFile(appContext, pdfPage.key, page), bitmap)
    }

    /** Drops the thumbnails held in memory (the disk copies stay). */
    fun clear() {
        memory.evictAll()
    }

    private fun memoryKey(pdfPage: PdfPage, page: Int) = pdfPage.key + "#" + page

    companion object {
        const val DEFAULT_MAX_BYTES = 8 * 1024 * 1024

        /** The folder of the thumbnails of the document [key]. */
        @JvmStatic
        fun thumbnailFolder(context: Context, key: String): File =
            File(File(context.cacheDir, "pdf_thumbnails"), Integer.toHexString(key.hashCode()))

        /** Where the thumbnail of [page] (0-based) of the document [key] is kept. */
        @JvmStatic
        fun thumbnailFile(context: Context, key: String, page: Int): File =
            File(thumbnailFolder(context, key), "$page.png")

        /** Writes [bitmap] as a PNG to [file] (its folder made first); false when that fails. */
        @JvmStatic
        fun writeThumbnail(file: File, bitmap: Bitmap): Boolean {
            val folder = file.parentFile
            if (folder != null && !folder.isDirectory && !folder.mkdirs()) {
                return false
            }
            return try {
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Exception) {
                file.delete()
                false
            }
        }
    }
}
