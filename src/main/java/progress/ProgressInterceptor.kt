/*
 * Reports download progress per URI. intercept matches the response's request URL against
 * listeners registered through addListener and, on a match, swaps the body for a
 * ProgressResponseBody that notifies them during reading; listeners added after that point miss
 * this response.
 */
package progress

import android.net.Uri
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.ConcurrentHashMap

class ProgressInterceptor : Interceptor {

    private val listeners: ConcurrentHashMap<Uri, ArrayList<ProgressListener>> = ConcurrentHashMap()

    fun addListener(uri: Uri, listener: ProgressListener) {
        val uriListeners = listeners.getOrPut(uri) { ArrayList() }
        // Each list is a plain ArrayList, so adds here and the snapshot in intercept both lock on
        // the list itself.
        synchronized(uriListeners) { uriListeners.add(listener) }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val originalResponse = realChain.proceed(realChain.request())
        val body = originalResponse.body ?: return originalResponse
        val uri = Uri.parse(originalResponse.request.url.toString())
        // Only wrap the body when someone is listening for this URI
        return listeners[uri]
            ?.let { uriListeners -> synchronized(uriListeners) { uriListeners.toList() } }
            ?.let { responseListeners ->
                originalResponse.newBuilder()
                    .body(ProgressResponseBody(uri, body, responseListeners))
                    .build()
            }
            ?: originalResponse
    }
}
