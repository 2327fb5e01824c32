package com.evernote.util

import com.evernote.thrift.transport.TTransportException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Plain blocking HTTP calls that answer JSON. Callers run them off the main thread and catch
 * the exceptions.
 */
object HttpRequestHelper {

    private val client: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    fun createRequestBuilder(url: String): Request.Builder = Request.Builder().url(url)

    /** Gives [builder] the text of [json] as its body, of [mediaType], sent with [method] ("POST" ...). */
    @JvmStatic
    fun setJsonBody(json: JSONObject, mediaType: MediaType, builder: Request.Builder, method: String) {
        builder.method(method, json.toString().toRequestBody(mediaType))
    }

    /**
     * Runs [request] and parses the body as a JSON object. The server answering other than 2xx,
     * or with no body, throws a TTransportException; a failed connection an IOException; a body
     * that is not a JSON object a JSONException.
     */
    @JvmStatic
    @Throws(TTransportException::class, IOException::class, JSONException::class)
    fun requestForJSON(request: Request): JSONObject {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw TTransportException("HTTP Response code: ${response.code} for ${request.url}")
            }
            val body = response.body ?: throw TTransportException("No body for ${request.url}")
            return JSONObject(body.string())
        }
    }
}
