package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fetches the remote style sheet at [url] with [client] and emits the response, whose body the
 * subscriber reads and closes; an unsuccessful answer or a failed call is emitted as the error.
 */
internal class RemoteStyleSheetFetcher(private val url: String, private val client: OkHttpClient) : SingleOnSubscribe<Response> {
    override fun subscribe(emitter: SingleEmitter<Response>) {
        try {
            val response = client.newCall(Request.Builder().url(url).build()).execute()
            if (response.isSuccessful) {
                emitter.onSuccess(response)
            } else {
                response.close()
                emitter.tryOnError(IOException("HTTP ${response.code} for $url"))
            }
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }
}
