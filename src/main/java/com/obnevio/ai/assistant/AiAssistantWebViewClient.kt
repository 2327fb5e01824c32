/*
 * Maps WebView callbacks for the assistant screen onto the activity's session state and bridge. A
 * page start moves the session to LOADING and pauses the bridge. A finish for the current URL
 * moves a LOADING session to READY, clears the error flag and resumes the bridge. Main-frame load
 * failures, main-frame HTTP errors and every SSL error go to showLoadError. The bundled error page
 * is excluded from these state changes, so showing it does not undo the error.
 */
package com.obnevio.ai.assistant

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.evernote.ui.EvernoteWebViewClient

internal class AiAssistantWebViewClient(private val activity: AiAssistantWebActivity) : EvernoteWebViewClient() {

    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        if (webView != null) {
            activity.logRenderEvent(
                "page_started",
                webView,
                "errorPage=${url == "file:///android_asset/ai-assistant-network-error.html"}"
            )
        }
        // A session already in ERROR is not reset to LOADING here, so the following finish cannot
        // mark it READY.
        if (url != "file:///android_asset/ai-assistant-network-error.html" &&
            activity.session?.state != WebViewPool.SessionState.ERROR
        ) {
            activity.bridge?.pauseBridge()
            activity.session?.apply {
                state = WebViewPool.SessionState.LOADING
                if (!url.isNullOrBlank()) {
                    pageUrl = url
                }
            }
            // A null URL keeps the previous currentUrl.
            activity.currentUrl = url ?: activity.currentUrl
        }
        super.onPageStarted(webView, url, favicon)
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        if (webView != null) {
            activity.logRenderEvent(
                "page_finished",
                webView,
                "errorPage=${url == "file:///android_asset/ai-assistant-network-error.html"} current=${url == webView.url}"
            )
        }
        if (url.isNullOrBlank() || url == "about:blank" || url == "file:///android_asset/ai-assistant-network-error.html") {
            return
        }
        if (url != webView?.url) {
            return
        }
        // Only a session still in LOADING advances, so a finish after an error or after READY
        // changes nothing.
        if (activity.session?.state == WebViewPool.SessionState.LOADING) {
            if (url.isNotBlank()) {
                activity.session?.pageUrl = url
                activity.currentUrl = url
            }
            activity.session?.state = WebViewPool.SessionState.READY
            activity.isShowingError = false
            activity.bridge?.resumeBridge()
        }
    }

    /**
     * Both overloads defer to shouldOpenExternally; returning true stops the WebView from loading
     * the URL itself.
     */
    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
        return activity.shouldOpenExternally(request?.url)
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        return activity.shouldOpenExternally(url?.let(Uri::parse))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(webView: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(webView, request, error)
        // Subframe and subresource failures are ignored; a missing error code is reported as -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request?.isForMainFrame == true) {
            activity.showLoadError(request.url?.toString(), error?.errorCode ?: -1)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        webView: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(webView, request, response)
        // A missing response is reported as status 500.
        if (request?.isForMainFrame == true) {
            activity.showLoadError(request.url?.toString(), response?.statusCode ?: 500)
        }
    }

    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The handler is always cancelled, so certificate errors never proceed; they surface as an
        // SSL handshake failure.
        handler?.cancel()
        activity.showLoadError(error?.url, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(webView, errorCode, description, failingUrl)
        // From API 23 the request-based overload reports errors, and the framework's default for
        // it also calls this method for the main frame. The version check keeps each error from
        // being reported twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.showLoadError(failingUrl, errorCode)
        }
    }
}
