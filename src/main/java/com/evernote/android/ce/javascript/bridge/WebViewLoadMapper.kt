/*
 * Turns a page source into a Completable whose every subscription runs WebViewLoadAction's load on
 * the subscribing thread.
 */
package com.evernote.android.ce.javascript.bridge

internal class WebViewLoadMapper(private val adapter: CeJsBridgeAdapter) :
    (WebViewSource) -> io.reactivex.CompletableSource {

    override fun invoke(webViewUrl: WebViewSource): io.reactivex.CompletableSource {
        val loadPageRunnable = WebViewLoadAction(adapter, webViewUrl)
        return io.reactivex.Completable.fromAction(loadPageRunnable)
    }
}
