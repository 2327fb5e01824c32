package httprequest

import android.util.Log
import app.net.callback.ResponseHandler
import interceptor.AppEventBusHolder
import logging3.Timber
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * One call to the app's web API, built step by step and sent through [AppEventBusHolder].
 *
 * A GET sends its params in the query. A POST sends [body] when set (params then go in the
 * query), else the params as a JSON object when [json] is set, else as a form.
 */
class ApiRequest internal constructor(private val holder: AppEventBusHolder, private val post: Boolean) {

    var url: String? = null

    var body: String? = null

    var json: Boolean = false

    var tag: Any? = null

    /** A call that fails to connect is tried once more. */
    var shouldRetry: Boolean = false

    private val params = LinkedHashMap<String, String>()

    private val headers = LinkedHashMap<String, String>()

    fun url(url: String?): ApiRequest = apply { this.url = url }

    fun body(body: String?): ApiRequest = apply { this.body = body }

    fun json(json: Boolean): ApiRequest = apply { this.json = json }

    fun tag(tag: Any?): ApiRequest = apply { this.tag = tag }

    /** A null value is sent as an empty string. */
    fun addParam(name: String, value: String?): ApiRequest = apply { params[name] = value ?: "" }

    fun addHeader(name: String, value: String?): ApiRequest = apply { headers[name] = value ?: "" }

    /**
     * Sends the request on OkHttp's threads. [handler] reads the response there and reports on
     * the main thread; a failed connection, or a url that is no http(s) url (an account without
     * a service url), reports onFailure with status 0 and the error text.
     */
    fun execute(handler: ResponseHandler) {
        val request = try {
            build()
        } catch (e: IllegalArgumentException) {
            AppEventBusHolder.mainHandler.post { handler.onFailure(0, e.toString()) }
            return
        }
        send(request, handler, shouldRetry)
    }

    /**
     * Sends the request on the calling thread, which must not be the main thread.
     */
    @Throws(IOException::class)
    fun execute(): Response {
        val request = build()
        return try {
            holder.client.newCall(request).execute()
        } catch (e: IOException) {
            if (!shouldRetry) throw e
            holder.client.newCall(request).execute()
        }
    }

    private fun send(request: Request, handler: ResponseHandler, retry: Boolean) {
        holder.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled()) return
                if (retry) {
                    send(request, handler, false)
                    return
                }
                if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.log(Log.WARN, null, e, "request failed: ${request.url}")
                }
                AppEventBusHolder.mainHandler.post { handler.onFailure(0, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { handler.handleResponse(it) }
            }
        })
    }

    private fun build(): Request {
        val target = url ?: throw IllegalStateException("no url")
        val builder = Request.Builder().tag(tag)
        headers.forEach { (name, value) -> builder.addHeader(name, value) }
        val content = body
        if (!post || content != null) {
            val urlBuilder = target.toHttpUrl().newBuilder()
            params.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value) }
            builder.url(urlBuilder.build())
        } else {
            builder.url(target)
        }
        if (post) {
            builder.post(requestBody(content))
        }
        return builder.build()
    }

    private fun requestBody(content: String?): RequestBody = when {
        content != null -> content.toRequestBody(JSON_TYPE)
        json -> JSONObject(params as Map<*, *>).toString().toRequestBody(JSON_TYPE)
        else -> FormBody.Builder().apply { params.forEach { (name, value) -> add(name, value) } }.build()
    }

    private companion object {
        val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
