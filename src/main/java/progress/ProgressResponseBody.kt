/*
 * Wraps a response body so its bytes are read through ProgressSource, which reads the listeners
 * and wrapped body back from here.
 */
package progress

import android.net.Uri
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

class ProgressResponseBody(
    uri: Uri,
    internal val delegate: ResponseBody,
    internal val listeners: List<ProgressListener>,
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength() = delegate.contentLength()

    override fun contentType() = delegate.contentType()

    override fun source(): BufferedSource {
        // Created once, so repeated source() calls share one byte count.
        if (bufferedSource == null) {
            bufferedSource = ProgressSource(delegate.source(), this).buffer()
        }
        return bufferedSource!!
    }
}
