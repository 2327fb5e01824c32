/*
 * Hands out a WebView asynchronously, so callers need not choose the thread it is built on.
 */
package com.evernote.android.ce.webview

import android.webkit.WebView
import io.reactivex.Single

interface WebViewCreator {
    fun create(): Single<WebView>
}
