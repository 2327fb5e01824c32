/*
 * Read side counterpart of Sink: read takes a target Buffer and a byteCount and returns a Long,
 * with a Timeout and close alongside.
 */
package streams

import java.io.Closeable
import okio.Buffer as Buffer2
import okio.Timeout
import java.io.IOException

interface Source : Closeable {
    @Throws(IOException::class)
    fun read(sink: Buffer2, byteCount: Long): Long

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
