/*
 * Logs WebView events for the graph page and decides which URLs the WebView loads itself. The
 * String overload of shouldOverrideUrlLoading returns false only when the scheme contains "file".
 * The request overload keeps the superclass behaviour, so the two paths can decide differently for
 * the same URL.
 */
package com.obnevio.jalnolix.web

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.evernote.ui.EvernoteWebViewClient
import logging3.Timber as AppLogger

class GraphWebViewClient : EvernoteWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "GraphWebViewClient_Page did finish loading!")
        }
    }

    /**
     * WebResourceError arrived in API 23, which is the level this annotation requires.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        e: WebResourceError?
    ) {
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "GraphWebViewClient_" + " Error occurred : ${e?.description} ")
        }
        super.onReceivedError(view, request, e)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "GraphWebViewClient_" + (String.format(
                "shouldOverrideUrlLoading %s",
                request
            )))
        }
        // No file-scheme rule is applied on this path.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "GraphWebViewClient_" + (String.format(
                "shouldOverrideUrlLoading %s",
                url
            )))
        }
        // Only file URLs are loaded by the WebView itself; everything else is intercepted.
        try {
            val ytterbiumUrl = Uri.parse(url);
            // A URL with no scheme, such as "graph.html", makes !! throw NullPointerException. The
            // exception is caught, so the method returns true.
            val scheme = ytterbiumUrl.scheme!!;
            // The test uses contains, not equality: "file" passes and "https" does not.
            if (scheme.contains("file")) {
                return false;
            }
        } catch (e: NullPointerException) {
            e.printStackTrace();
        }
        return true
    }
}
