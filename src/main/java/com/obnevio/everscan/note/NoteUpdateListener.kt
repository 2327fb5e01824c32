/*
 * Reports whether a note update failed, with a message, or completed.
 */
package com.obnevio.everscan.note

interface NoteUpdateListener {

    fun onError(message: String)

    fun onComplete()
}
