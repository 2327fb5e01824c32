/*
 * Keeps link navigation inside the activity's WebView: URLs starting with "http", which also
 * covers https, are loaded there again.
 */
package com.obnevio.peltelio.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class PelteLioWebViewClient(private val activity: PelteLioWebActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let {
            if(it.startsWith("http")) {
                activity.webView.loadUrl(it)
            }
        }
        // Returning true cancels default handling, so links with other schemes and null URLs do
        // nothing.
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }
}
