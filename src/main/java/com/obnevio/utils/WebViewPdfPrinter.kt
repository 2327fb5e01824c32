/*
 * Prints a WebView's content into a PDF file by calling its PrintDocumentAdapter directly, without
 * the print dialog. printToFile opens the destination, starts the adapter and lays it out on A4 at
 * 300 dpi through a generated LayoutResultCallback proxy. Once layout finishes, all pages are
 * written through a second generated proxy. Both steps read the adapter, descriptor, page ranges
 * and dex cache from this instance's fields, so printToFile must set them first, and calling it
 * again on the same instance replaces them.
 */
package com.obnevio.utils

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import com.android.dx.stock.ProxyBuilder as DexProxyBuilder

class WebViewPdfPrinter {

    private lateinit var printAdapter: PrintDocumentAdapter

    private var fileDescriptor: ParcelFileDescriptor? = null

    private lateinit var ranges: Array<PageRange>

    /**
     * Directory where the proxy builder writes its generated classes; both proxies share it.
     */
    private lateinit var dexCacheFile: File

    interface PrintCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun printToFile(context: Context, webView: WebView?, destFile: File, callback: PrintCallback) {
        if (webView == null) {
            callback.onFailure()
            return
        }
        try {
            // Created before the proxies are built, because the builder needs a writable cache
            // directory.
            dexCacheFile = context.getDir("dex", Context.MODE_PRIVATE)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }
            // Any existing destination is replaced, so the PDF is written into an empty file.
            if (destFile.exists()) {
                destFile.delete()
            }
            destFile.createNewFile()
            fileDescriptor = ParcelFileDescriptor.open(destFile, ParcelFileDescriptor.MODE_READ_WRITE)
            val resolution = PrintAttributes.Resolution("id", "print", 300, 300)
            val attr = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(resolution)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()
            ranges = arrayOf(PageRange.ALL_PAGES)

            printAdapter = webView.createPrintDocumentAdapter()
            printAdapter.onStart()
            // The layout and write callbacks are abstract classes, so they are implemented through generated proxies
            printAdapter.onLayout(attr, attr, CancellationSignal(), DexProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
                .dexCache(dexCacheFile.absoluteFile).handler(ProxyInvocationHandler(this, callback)).build(), Bundle())
        } catch (e: IOException) {
            e.printStackTrace()
            // Only IOException is handled here. The descriptor and a started adapter are released
            // before failure is reported.
            fileDescriptor?.close()
            if (::printAdapter.isInitialized) printAdapter.onFinish()
            callback.onFailure()
        }
    }

    companion object {
        /** The layout callback's proxy handler: writing starts only once layout finishes. */
        @JvmStatic
        fun proxyInvoke(owner: WebViewPdfPrinter, callback: PrintCallback, proxy: Any?, method: java.lang.reflect.Method, args: Array<Any?>?): Any? {
            if (method.name == "onLayoutFinished") {
                val writeCallback = DexProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
                    .dexCache(owner.dexCacheFile.absoluteFile).handler(InvocationHandler { _, writeMethod, _ ->
                        owner.fileDescriptor?.close()
                        owner.printAdapter.onFinish()
                        // onWriteFailed, onWriteCancelled or any other method reports failure.
                        if (writeMethod != null && writeMethod.name == "onWriteFinished") {
                            callback.onSuccess()
                        } else {
                            callback.onFailure()
                        }
                        null
                    }).build()
                owner.printAdapter.onWrite(
                    owner.ranges, owner.fileDescriptor, CancellationSignal(),
                    writeCallback
                )
            } else {
                // Any other layout callback, such as onLayoutFailed or onLayoutCancelled, ends the
                // print as a failure.
                owner.fileDescriptor?.close()
                owner.printAdapter.onFinish()
                callback.onFailure()
            }
            return null
        }
    }
}
