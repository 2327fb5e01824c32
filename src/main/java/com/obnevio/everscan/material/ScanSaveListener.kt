package com.obnevio.everscan.material

/**
 * Result of saving scanned material (excerpt, vocabulary, recording) into a note.
 */
interface ScanSaveListener {
    fun onSuccess()

    fun onError(msg: String?)
}
