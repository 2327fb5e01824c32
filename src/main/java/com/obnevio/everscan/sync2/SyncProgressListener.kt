/*
 * Reports a download's progress against its total, then its completion code, message and file
 * path.
 */
package com.obnevio.everscan.sync2

interface SyncProgressListener {
    fun onProgress(progress: Long, total: Long)

    fun onComplete(code: Int, message: String?, filePath: String)
}
