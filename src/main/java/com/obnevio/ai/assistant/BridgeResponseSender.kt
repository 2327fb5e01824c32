package com.obnevio.ai.assistant

/**
 * Sends a string and hands a string result to the callback.
 */
interface BridgeResponseSender {
    /**
     * The result arrives via callback, so send may return first.
     */
    fun send(payload: String, callback: (String) -> Unit)
}
