/*
 * Renders a WebView's content into a PDF file by driving its PrintDocumentAdapter directly, with
 * no system print dialog. print prepares the output file and descriptor, starts the adapter and
 * asks for layout. The layout callback is a runtime proxy that hands off to writePdf, which asks
 * for the write through a second proxy; that proxy reports the outcome to the caller's Callback
 * through PrintCallbackHandler. The adapter, page ranges, descriptor and dex cache directory are
 * instance fields so the static writePdf can reach them, and each print call overwrites them, so
 * overlapping calls on one instance share them.
 */
package app.print

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.android.dx.stock.ProxyBuilder
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler

class PdfPrinter {

    /**
     * Receives the job outcome; onSuccess comes only when the adapter reports that its write
     * finished.
     */
    interface Callback {
        fun onSuccess()
        fun onFailure()
    }

    private lateinit var dexCacheFile: File
    private lateinit var printAdapter: PrintDocumentAdapter
    private lateinit var ranges: Array<PageRange>
    /**
     * Open descriptor for the output file from print until the job ends; releaseOutput closes it
     * and resets it to null.
     */
    private var destination: ParcelFileDescriptor? = null

    fun print(context: Context, webView: WebView?, file: File, callback: Callback?) {

        if (webView == null) {
            callback!!.onFailure()
            return
        }

        // Records whether onStart ran, so the error path calls onFinish only on an adapter that
        // was started.
        var started = false
        try {
            dexCacheFile = context.getDir("dex", Context.MODE_PRIVATE)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }

            // Deleting and recreating the file gives the adapter an empty target, so no bytes from
            // an earlier PDF stay behind the new content.
            if (file.exists()) {
                file.delete()
            }

            file.createNewFile()

            destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
            val attributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 300, 300))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()
            ranges = arrayOf(PageRange.ALL_PAGES)
            printAdapter = webView.createPrintDocumentAdapter()
            printAdapter.onStart()
            started = true

            val cancellationSignal = CancellationSignal()
            // Any proxied method other than onLayoutFinished, such as onLayoutFailed or
            // onLayoutCancelled, ends the job as a failure after closing the descriptor and
            // finishing the adapter.
            val layoutResultCallbackInvocationHandler = InvocationHandler { _, method, _ ->
                if (method.name == "onLayoutFinished") {
                    // Inside this lambda, this is the PdfPrinter instance, which writePdf reads
                    // its adapter, ranges and descriptor from.
                    writePdf(this, callback)
                } else {
                    //Layout Failed
                    releaseOutput()
                    printAdapter.onFinish()
                    callback?.onFailure()
                }
                null
            }
            // Builds a runtime proxy for the layout callback, generated into the dex cache directory
            val layoutResultCallbackBuilder = ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
            layoutResultCallbackBuilder.dexCache(dexCacheFile.absoluteFile)
            layoutResultCallbackBuilder.handler(layoutResultCallbackInvocationHandler)
            val layoutResultCallback = layoutResultCallbackBuilder.build() as PrintDocumentAdapter.LayoutResultCallback

            // The same attributes serve as both old and new attributes; the layout result arrives
            // through the proxy, so print can return before the PDF is written.
            printAdapter.onLayout(attributes, attributes, cancellationSignal, layoutResultCallback, Bundle())

        } catch (e: IOException) {
            e.printStackTrace()
            releaseOutput()
            if (started) {
                printAdapter.onFinish()
            }
            callback!!.onFailure()
        }

    }

    /**
     * Closes the descriptor at most once per open: after the first call destination is null, so
     * later calls from the layout or write callbacks do nothing. A failing close is only printed.
     */
    private fun releaseOutput() {
        try {
            destination?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        destination = null
    }

    companion object {

        /**
         * Wraps PrintCallbackHandler so that any onWrite callback (finished, failed or cancelled)
         * first closes the descriptor and finishes the adapter, then reports the outcome; the file
         * is released before the caller hears success.
         */
        private fun writePdf(printer: PdfPrinter, callback: PdfPrinter.Callback?) {
            val handler = PrintCallbackHandler(callback)
            val releasingHandler = InvocationHandler { proxy, method, args ->
                if (method.name.startsWith("onWrite")) {
                    printer.releaseOutput()
                    printer.printAdapter.onFinish()
                }
                handler.invoke(proxy, method, args)
            }
            val resultCallbackBuilder = ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
            resultCallbackBuilder.dexCache(printer.dexCacheFile.absoluteFile)
            resultCallbackBuilder.handler(releasingHandler)
            val resultCallback = resultCallbackBuilder.build() as PrintDocumentAdapter.WriteResultCallback
            // Writes every page, since ranges holds ALL_PAGES, into the descriptor opened in
            // print.
            printer.printAdapter.onWrite(printer.ranges, printer.destination, CancellationSignal(), resultCallback)
        }
    }
}
