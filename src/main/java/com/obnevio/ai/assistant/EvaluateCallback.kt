/*
 * Adapts a Kotlin lambda to WebView's ValueCallback, forwarding each received value, including
 * null.
 */
package com.obnevio.ai.assistant

import android.webkit.ValueCallback

internal class EvaluateCallback(
    val callback: (String?) -> Unit
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        callback.invoke(value)
    }
}
