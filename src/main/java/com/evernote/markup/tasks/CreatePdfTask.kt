/*
 * Draws a multipage document onto an existing PDF read from a content URI and writes the result to
 * a destination file, using iText with a licence loaded from the app's assets. createPdf opens the
 * source through the content resolver and wraps it in a reader and a stamper bound to the output
 * stream. It passes both, with an open Document, to the renderer through an ExportContext, then
 * closes the document, stamper and stream in that order. Also starts a sync and offers an error
 * logger gated on the log level.
 */
package com.evernote.markup.tasks

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import com.evernote.client.SyncService
import com.evernote.skitchkit.models.SkitchMultipageDomDocument
import com.itextpdf.text.Document
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import org.jetbrains.anko.AnkoLogger
import com.itextpdf.license.LicenseKey
import daltetro.pdf.ExportContext
import daltetro.pdf.DaltetroPdfRenderer
import java.io.File
import java.io.FileOutputStream

class CreatePdfTask {

    /**
     * Returns false when the document is null or has no pages or any step throws; true only once
     * every close has run.
     */
    fun createPdf(context: Context?, uri: Uri?, document: SkitchMultipageDomDocument?, destFile: File?, metrics: Resources?, shareDirPath: String?): Boolean? {
        if (document == null || document.numberOfPages == 0) {
            return false
        }
        try {
            // NOTE: The license will be set by key file.
            LicenseKey.loadLicenseFile(context!!.assets.open("itextkey.xml"))
            val imageStream = context.contentResolver.openInputStream(uri)
            val pdfDocument = Document()
            val fo = FileOutputStream(destFile)

            val pdfReader = PdfReader(imageStream, "".toByteArray())
            val pdfStamper = PdfStamper(pdfReader, fo, '1', true)

            pdfDocument.open()

            val exportContext = ExportContext(pdfStamper, pdfReader, pdfDocument, context.resources)

            DaltetroPdfRenderer(exportContext).export(document, metrics, context, uri, shareDirPath)

            pdfDocument.close()
            pdfStamper.close()

            fo.close()

            return true

        } catch (e: Exception) {
            Log.e("CreatePdfTask",e.toString(),e)
        }
        return false
    }

    fun startSync(syncStartContext: String) {
        SyncService.startSync(SyncService.SyncOptions(), syncStartContext)
    }

    companion object {
        @JvmStatic
        fun logError(logger: AnkoLogger, message: Any, e: Throwable) {
            val tag = logger.loggerTag
            // Logs only when the logger's tag is enabled at ERROR, so filtered tags produce no
            // output at all.
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, message.toString(), e)
            }
        }
    }

}
