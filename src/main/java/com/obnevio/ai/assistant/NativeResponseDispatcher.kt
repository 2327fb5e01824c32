/*
 * Passes the response JSON as an object literal to the page's onNativeResponse handler; the &&
 * chain makes the call a no-op when the handler is missing.
 */
package com.obnevio.ai.assistant

import org.json.JSONObject

internal class NativeResponseDispatcher(
    private val bridge: AiAssistantBridge,
    private val response: JSONObject
) : () -> Unit {
    override fun invoke() {
        bridge.evaluateJs(
            "window.YXAIWebViewBridge&&window.YXAIWebViewBridge.onNativeResponse&&" +
                "window.YXAIWebViewBridge.onNativeResponse($response);"
        )
    }
}
