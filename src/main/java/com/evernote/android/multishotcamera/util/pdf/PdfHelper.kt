package com.evernote.android.multishotcamera.util.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import imaging.BitmapUtils
import java.io.File

/**
 * Tells PDF bytes apart and renders a PDF's first page as a PNG (the page processor may hand a document back as PDF).
 */
object PdfHelper {

    private val PDF_MAGIC = "%PDF".toByteArray(Charsets.US_ASCII)

    /** Renders at 300 dpi: a PDF page's size is in points (1/72 inch). */
    private const val SCALE = 300f / 72f

    @JvmStatic
    fun isPdf(data: ByteArray): Boolean =
        data.size >= PDF_MAGIC.size && PDF_MAGIC.indices.all { data[it] == PDF_MAGIC[it] }

    /** PdfRenderer reads from a file descriptor, so the bytes pass through a temporary file. */
    @JvmStatic
    fun pdfToPng(data: ByteArray): ByteArray {
        val file = File.createTempFile("pdf", ".pdf")
        try {
            file.writeBytes(data)
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    renderer.openPage(0).use { page ->
                        val bitmap = Bitmap.createBitmap((page.width * SCALE).toInt(), (page.height * SCALE).toInt(),
                            Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        try {
                            return BitmapUtils.compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100)
                        } finally {
                            bitmap.recycle()
                        }
                    }
                }
            }
        } finally {
            file.delete()
        }
    }
}
