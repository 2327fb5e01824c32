/*
 * Runs scripts in the given WebView. A null result reaches the callback as the text "null", which
 * the parser rejects as invalid_result.
 */
package com.obnevio.ai.assistant

import android.webkit.WebView

internal class WebViewScriptEvaluator(
    private val webView: WebView
) : BridgeResponseSender {
    override fun send(script: String, callback: (String) -> Unit) {
        webView.evaluateJavascript(script, EvaluateCallback { callback(it ?: "null") })
    }
}
