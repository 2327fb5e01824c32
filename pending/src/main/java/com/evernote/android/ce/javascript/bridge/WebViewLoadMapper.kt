package com.evernote.android.ce.javascript.bridge

internal class WebViewLoadMapper(private val adapter: CeJsBridgeAdapter) :
    (WebViewSource) -> io.reactivex.CompletableOnSubscribe {

    override fun invoke(webViewUrl: WebViewSource): io.reactivex.CompletableOnSubscribe {
        // Each source gets its own WebViewLoadAction; the WebView loading itself happens in its
        // run method.
        val loadPageRunnable = WebViewLoadAction(adapter, webViewUrl)
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.f_2(loadPageRunnable))
    }
}
