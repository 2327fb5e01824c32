/*
 * Runs every write, flush and close of the delegate Sink between timeout.enter() and
 * timeout.exit(), and turns overruns into timeout exceptions. Before timing anything, write cuts
 * its byte count into chunks that end on segment boundaries, so each timed delegate call stays
 * near 64 KiB.
 */
package streams

import java.io.IOException
import util.checkBounds

class TimeoutSink internal constructor(
        private val timeout: AsyncTimeout,
        private val delegate: Sink
) : Sink {

    override fun write(source: Buffer2, byteCount: Long) {
        // Checks byteCount against source.size before any bytes are moved.
        checkBounds(source.size, 0L, byteCount)

        var remaining = byteCount
        while (remaining > 0L) {
            // Count how many bytes to write. This loop guarantees we split on a segment boundary.
            var toWrite = 0L
            var s: Segment = source.head!!
            // Adds whole segments until the sum reaches 0x10000 (65536) or covers what remains.
            // For example, with full 8192-byte segments and 100000 bytes left, eight segments give
            // 65536 and 34464 bytes remain for the next pass.
            while (toWrite < 0x10000) {
                val segmentSize = (s.limit - s.pos).toLong()
                toWrite += segmentSize
                if (toWrite >= remaining) {
                    toWrite = remaining
                    break
                }
                s = s.next!!
            }

            // Emit one write. Only this section is subject to the timeout.
            var throwOnTimeout = false
            timeout.enter()
            try {
                delegate.write(source, toWrite)
                remaining -= toWrite
                // Set only after the delegate returns, so the finally block throws a timeout only
                // for a call that succeeded but ran late. A call that failed with an IOException
                // is handled in the catch instead.
                throwOnTimeout = true
            } catch (e: IOException) {
                throw if (timeout.exit()) timeout.newTimeoutException(e) else e
            } finally {
                val timedOut = timeout.exit()
                if (timedOut && throwOnTimeout) throw timeout.newTimeoutException(null)
            }
        }
    }

    override fun flush() {
        var throwOnTimeout = false
        timeout.enter()
        try {
            delegate.flush()
            throwOnTimeout = true
        } catch (e: IOException) {
            throw if (timeout.exit()) timeout.newTimeoutException(e) else e
        } finally {
            val timedOut = timeout.exit()
            if (timedOut && throwOnTimeout) throw timeout.newTimeoutException(null)
        }
    }

    override fun close() {
        var throwOnTimeout = false
        timeout.enter()
        try {
            delegate.close()
            throwOnTimeout = true
        } catch (e: IOException) {
            throw if (timeout.exit()) timeout.newTimeoutException(e) else e
        } finally {
            val timedOut = timeout.exit()
            if (timedOut && throwOnTimeout) throw timeout.newTimeoutException(null)
        }
    }

    override fun timeout(): Timeout = timeout

    override fun toString() = "AsyncTimeout.sink($delegate)"
}
