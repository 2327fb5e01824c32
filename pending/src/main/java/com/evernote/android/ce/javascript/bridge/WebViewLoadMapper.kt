package com.evernote.android.ce.javascript.bridge

internal class WebViewLoadMapper(private val adapter: CeJsBridgeAdapter) :
    (WebViewSource) -> fs.e_2 {

    override fun invoke(webViewUrl: WebViewSource): fs.e_2 {
        // Each source gets its own WebViewLoadAction; the WebView loading itself happens in its
        // run method.
        val loadPageRunnable = WebViewLoadAction(adapter, webViewUrl)
        return ps.a_2.g(io.reactivex.internal.operators.completable.f_2(loadPageRunnable))
    }
}
