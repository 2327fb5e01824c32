package pdfmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor

/**
 * A PDF document whose pages are drawn as thumbnails. [uri] is read through the content resolver
 * each time a page is drawn, so the document is never held open; [key] tells it apart in caches.
 */
class PdfPage(context: Context, val uri: Uri) {
    private val appContext: Context = context.applicationContext ?: context

    val key: String = uri.toString()

    /** The number of pages, or 0 when the document cannot be opened. */
    fun getPageCount(): Int = withRenderer { it.pageCount } ?: 0

    /**
     * Draws page [index] (0-based) [width] pixels wide, keeping the page's aspect ratio, on white.
     * Null when the document cannot be opened or has no such page.
     */
    fun render(index: Int, width: Int): Bitmap? = withRenderer { renderer ->
        if (index < 0 || index >= renderer.pageCount || width <= 0) {
            null
        } else {
            val page = renderer.openPage(index)
            try {
                val height = Math.max(1, (width.toLong() * page.height / Math.max(1, page.width)).toInt())
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // PDF pages are transparent where nothing is drawn
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            } finally {
                page.close()
            }
        }
    }

    private fun <T> withRenderer(block: (PdfRenderer) -> T?): T? {
        val descriptor: ParcelFileDescriptor = try {
            appContext.contentResolver.openFileDescriptor(uri, "r")
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            val renderer = PdfRenderer(descriptor)
            try {
                block(renderer)
            } finally {
                renderer.close()
            }
        } catch (e: Exception) {
            // not a PDF, or a damaged one
            null
        } finally {
            descriptor.close()
        }
    }
}
