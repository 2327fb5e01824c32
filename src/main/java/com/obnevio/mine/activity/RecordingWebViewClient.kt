/*
 * Links WebView page loading to the recording review screen. When a page finishes it logs the URL,
 * injects setup and checks the JS bridge; an error on the main frame shows the content views.
 */
package com.obnevio.mine.activity

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.ui.gallery.GalleryUtils

class RecordingWebViewClient(private val activity: RecordingReviewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        GalleryUtils.logEverRecCardDebug("RecordingReviewActivity: onPageFinished, url=$url")
        // Setup injection runs before the bridge check on every finished load.
        RecordingReviewActivity.injectEnSetup(activity)
        RecordingReviewActivity.checkJsBridgeAvailable(activity)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Errors for subresources are ignored; only a failed main document shows the content
        // views.
        if (request?.isForMainFrame == true) {
            RecordingReviewActivity.showContentViews(activity)
        }
    }
}
