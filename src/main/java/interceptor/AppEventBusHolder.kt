package interceptor

import android.os.Handler
import android.os.Looper
import httprequest.ApiRequest
import logging2.Logger2
import okhttp3.OkHttpClient

/**
 * The app's one HTTP client for its web API: hands out [ApiRequest]s, per-path timeouts from
 * [TimeoutInterceptor], and cancels or looks up running calls by their tag.
 */
class AppEventBusHolder private constructor() {

    internal val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(TimeoutInterceptor())
        .build()

    /** A POST request. */
    fun newRequest(): ApiRequest = ApiRequest(this, true)

    /** A GET request. */
    fun get(): ApiRequest = ApiRequest(this, false)

    /** A POST request. */
    fun post(): ApiRequest = ApiRequest(this, true)

    /** Whether a call tagged [tag] is waiting or running. */
    fun hasRequest(tag: Any?): Boolean {
        val dispatcher = client.dispatcher
        return (dispatcher.queuedCalls() + dispatcher.runningCalls()).any { it.request().tag() == tag }
    }

    /** Cancels every waiting or running call tagged [tag]; their handlers are not called. */
    fun cancelTag(tag: Any?) {
        val dispatcher = client.dispatcher
        (dispatcher.queuedCalls() + dispatcher.runningCalls())
            .filter { it.request().tag() == tag }
            .forEach { it.cancel() }
    }

    companion object {

        @JvmField
        val LOGGER: Logger2 = Logger2.forClass(AppEventBusHolder::class.java)

        /** Handlers of the requests report on this main-thread handler. */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        private val INSTANCE by lazy { AppEventBusHolder() }

        @JvmStatic
        fun getInstance(): AppEventBusHolder = INSTANCE
    }
}
