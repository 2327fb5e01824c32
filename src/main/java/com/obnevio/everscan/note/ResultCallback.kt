/*
 * Listener through which the note tasks report a save's outcome: a guid on success, a message on
 * error.
 */
package com.obnevio.everscan.note

interface ResultCallback {
    fun onSuccess(guid: String?)
    fun onError(msg: String?)
}
