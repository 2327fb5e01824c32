/*
 * Write side of the stream layer: write moves byteCount bytes out of an okio Buffer, with flush,
 * close and a Timeout alongside.
 */
package streams

import java.io.Closeable
import okio.Buffer as Buffer2
import okio.Timeout
import java.io.Flushable
import java.io.IOException

interface Sink : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer2, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
