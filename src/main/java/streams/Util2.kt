package streams

import okio.BufferedSink
import okio.Sink
import okio.buffer
import okio.sink
import java.io.OutputStream

/**
 * Okio entry points under the names the code calls: a buffered sink over a sink, and a sink
 * writing to an output stream.
 */
object Util2 {

    @JvmStatic
    fun buffer(sink: Sink): BufferedSink = sink.buffer()

    @JvmStatic
    fun sink(out: OutputStream): Sink = out.sink()
}
