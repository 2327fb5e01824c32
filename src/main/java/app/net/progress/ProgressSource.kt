/*
 * Counts the bytes forwarded from the wrapped source and reports the running total to each
 * listener after every read.
 */
package app.net.progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(
    private val progressBody: ProgressResponseBody,
    source: Source,
    delegate: Source
) : ForwardingSource(delegate) {

    private var bytesRead: Long = 0

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        // read() returns the number of bytes read, or -1 if this source is exhausted.
        this.bytesRead += if (bytesRead == -1L) 0L else bytesRead
        progressBody.listeners?.forEach {
            // An exception from a listener is swallowed, so the read and the remaining listeners
            // carry on. totalBytes is whatever the wrapped body reports.
            runCatching {
                it.onProgress(this.bytesRead, progressBody.mResponseBody.contentLength(), bytesRead == -1L)
            }
        }
        return bytesRead
    }
}
