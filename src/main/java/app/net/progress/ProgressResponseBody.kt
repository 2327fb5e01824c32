/*
 * Passes length and type through from the wrapped body and routes its bytes through a
 * ProgressSource, which reads the listeners and the wrapped body back from this object.
 */
package app.net.progress

import android.net.Uri
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

class ProgressResponseBody(
    private val mUri: Uri,
    internal val mResponseBody: ResponseBody,
    internal val listeners: List<ProgressListener>?
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return mResponseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return mResponseBody.contentType()
    }

    override fun source(): BufferedSource {
        // The source is created only once, so repeated source() calls share a single running byte
        // count.
        if (bufferedSource == null) {
            val delegate = mResponseBody.source()
            bufferedSource = ProgressSource(this, delegate, delegate).buffer()
        }
        return bufferedSource!!
    }
}
