/*
 * Copies each title the page reports into the activity's title view; a null title keeps the
 * previous text.
 */
package com.obnevio.peltelio.activity

import android.webkit.WebChromeClient
import android.webkit.WebView

class PelteLioWebChromeClient(private val activity: PelteLioWebActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        title?.let {
            activity.titleView.text = it
        }
    }
}
