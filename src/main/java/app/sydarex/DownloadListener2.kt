/*
 * Receives transfer progress and the final result, with error null on success.
 */
package app.sydarex

/**
 * temporarily defined, refine
 */
interface DownloadListener2 {
    fun onProgress(received: Long, total: Long)
    fun onFinished(code: Int, error: String?, targetPath: String)
}
