/*
 * Receives one export's outcome: the saved note's guid, or an error message.
 */
package com.obnevio.everscan.material

interface TranslationCallback {
    fun onSuccess(success: String?)
    fun onError(error: String)
}
