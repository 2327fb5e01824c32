/*
 * Callback pair: onConnected on success, onError with a text message.
 */
package com.obnevio.ralverix.callback

interface ConnectionCallback {
    fun onConnected()

    fun onError(error: String)
}
