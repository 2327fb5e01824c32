/*
 * Counts bytes passing through a source and reports the running total after every read.
 */
package progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class ProgressSource(
    delegate: Source,
    private val responseBody: ProgressResponseBody
) : ForwardingSource(delegate) {

    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val currentBytesRead = super.read(sink, byteCount)
        // -1 marks the end of the stream
        bytesRead += if (currentBytesRead != -1L) currentBytesRead else 0L
        responseBody.listeners?.forEach {
            // runCatching drops a listener's exceptions so the read still completes. E.g. an
            // 8292-byte body read as 8192, 100, then -1 reports (8192,8292,false),
            // (8292,8292,false), (8292,8292,true).
            runCatching {
                it.onProgress(
                    bytesRead = bytesRead,
                    contentLength = responseBody.delegate.contentLength(),
                    done = currentBytesRead == -1L,
                )
            }
        }
        return currentBytesRead
    }
}
