/*
 * Completes the emitter when the WebView returns a script result, and discards the result, null or
 * not.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.ValueCallback

internal class EvaluateJsCallback(
    private val emitter: io.reactivex.CompletableEmitter
) : ValueCallback<String> {

    override fun onReceiveValue(result: String?) {
        emitter.onComplete()
    }
}
