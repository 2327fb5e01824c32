/*
 * Wraps the response bodies of URIs that have registered listeners so that their reads are
 * reported. Registration and interception share the instance lock.
 */
package app.net.progress

import android.net.Uri
import java.util.WeakHashMap
import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor : Interceptor {

    /**
     * Weak keys let an entry disappear once nothing else holds the Uri passed to addListener.
     * Lookups with a freshly parsed Uri still match through equals.
     */
    private val listenersByUri =
        WeakHashMap<Uri, ArrayList<ProgressListener>>()

    override fun intercept(chain: Interceptor.Chain): Response {
        synchronized(this) {
            val originalResponse = chain.proceed(chain.request())
            val body = originalResponse.body
            if (body != null) {
                val uri = Uri.parse(originalResponse.request.url.toString())
                val listeners = listenersByUri[uri]
                if (listeners != null) {
                    // The listener list is copied, so listeners added after this point are not
                    // told about this response.
                    return originalResponse.newBuilder()
                        .body(ProgressResponseBody(uri, body, listeners.toList()))
                        .build()
                }
            }
            return originalResponse
        }
    }

    @Synchronized
    fun addListener(uri: Uri, listener: ProgressListener) {
        var listeners = listenersByUri[uri]
        if (listeners == null) {
            listeners = arrayListOf()
            listenersByUri[uri] = listeners
        }
        listeners.add(listener)
    }
}
