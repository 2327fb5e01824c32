/*
 * Pairs a WebView load status with an optional message text.
 */
package com.obnevio.ai.assistant

data class AiAssistantWebViewLoadResult(
    val status: WebViewLoadStatus,
    val message: String?
)
