/*
 * Tracks the page lifecycle of a WorkspaceDashboardWebView. Each page start creates a fresh load
 * timer, resource loads and page finish mark it, and finish shows the container and flags the view
 * as attached. URL navigation goes to the view's uriHandler, which decides whether to take over.
 */
package com.evernote.ui.workspace.detail

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WorkspaceDashboardWebViewClient internal constructor(private val webView: WorkspaceDashboardWebView) : WebViewClient() {

    /**
     * Null until the first onPageStarted; replaced on each start, so marks always go to the latest
     * page.
     */
    private var pageLoadMeasurement: WorkspaceDashboardWebView.PageLoadTimer? = null

    override fun onLoadResource(view: WebView, url: String) {
        pageLoadMeasurement?.markResourcesLoaded()
    }

    override fun onPageFinished(view: WebView, url: String) {
        webView.container?.visibility = View.VISIBLE
        pageLoadMeasurement?.markPageLoaded()
        webView.isAttached = true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?){
        pageLoadMeasurement = WorkspaceDashboardWebView.PageLoadTimer(url).apply { markNavigationStart() }
    }

    /**
     * Returns false when no uriHandler is set, so the WebView loads the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return webView.uriHandler?.invoke(Uri.parse(url)) ?: false
    }

    /**
     * Same path for newer APIs, where the request already carries the Uri.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return webView.uriHandler?.invoke(request.url) ?: false;
    }
}
