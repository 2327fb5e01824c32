/*
 * Loads the editor page into the WebView, choosing between the dynamic-editor path and the given
 * source.
 */
package com.evernote.android.ce.javascript.bridge

internal class WebViewLoadAction(
    private val adapter: CeJsBridgeAdapter,
    private val webViewUrl: WebViewSource
) : io.reactivex.functions.Action {

    override fun run() {
        // When enabled, webViewUrl is ignored and the current editor loads with the built suffix.
        if (adapter.editorManager.dynamicEditorData.isFeatureEnabled()) {
            adapter.editorManager.loadEditorWithSuffix(
                adapter.editorManager.getCurrentEditor(),
                adapter.webView,
                adapter.infoProvider.buildUrl()
            )
        } else {
            // Local sources get the suffix appended; server HTML loads with its URL as base and no
            // history URL.
            when (webViewUrl) {
                is WebViewSource.WebViewFromLocal ->
                    adapter.webView.loadUrl(webViewUrl.url + adapter.infoProvider.buildUrl())
                is WebViewSource.WebViewFromServer ->
                    adapter.webView.loadDataWithBaseURL(
                        webViewUrl.url,
                        webViewUrl.html,
                        "text/html",
                        "UTF-8",
                        null
                    )
            }
        }
    }
}
