package pdfproducer

import android.content.Context
import android.net.Uri
import pdfcache.PdfBitmapCache
import pdfmodel.PdfPage
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

/**
 * The thread of PDFProducingService: draws the page thumbnails of each PDF document queued with
 * [enqueue], one document after the other, and leaves them where PdfBitmapCache reads them.
 * Pages drawn before are skipped. [shutdown] stops it after the page it is drawing.
 */
class PdfWorker(context: Context) : Thread("PdfWorker") {
    private val appContext: Context = context.applicationContext ?: context
    private val queue = LinkedBlockingQueue<Uri>()

    @Volatile
    private var running = true

    /** Makes the thumbnail folder, so the first document does not wait for it. */
    fun prepare() {
        val root = File(appContext.cacheDir, "pdf_thumbnails")
        if (!root.isDirectory) {
            root.mkdirs()
        }
        isDaemon = true
        priority = Thread.MIN_PRIORITY
    }

    /** Queues the document [path]; one already waiting is not queued twice. */
    fun enqueue(path: Uri) {
        if (!queue.contains(path)) {
            queue.offer(path)
        }
    }

    fun shutdown() {
        running = false
        queue.clear()
        interrupt()
    }

    override fun run() {
        while (running) {
            val path = try {
                queue.take()
            } catch (e: InterruptedException) {
                break
            }
            produce(path)
        }
    }

    private fun produce(path: Uri) {
        val pdf = PdfPage(appContext, path)
        val pageCount = pdf.getPageCount()
        for (page in 0 until pageCount) {
            if (!running) {
                return
            }
            val file = PdfBitmapCache.thumbnailFile(appContext, pdf.key, page)
            if (file.isFile) {
                continue
            }
            val bitmap = pdf.render(page, THUMBNAIL_WIDTH) ?: continue
            PdfBitmapCache.writeThumbnail(file, bitmap)
            bitmap.recycle()
        }
    }

    companion object {
        /** The width in pixels the thumbnails are drawn at. */
        const val THUMBNAIL_WIDTH = 480
    }
}
