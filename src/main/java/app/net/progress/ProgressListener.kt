package app.net.progress

/**
 * Each call carries cumulative bytes. totalBytes is -1 when the length is unknown, and only the
 * final call has done true.
 */
interface ProgressListener {
    /**
     * @param bytesRead current total bytes read.
     * @param totalBytes content length of the response body.
     * @param done whether read completed.
     */
    fun onProgress(bytesRead: Long, totalBytes: Long, done: Boolean)
}
