/*
 * Sends a note's guid and version number to the account's service URL in one synchronous HTTP POST
 * and turns the reply into a NativeHistoryGenerateResult. create checks its inputs, builds a
 * NativeHistoryGenerateRequest from the account's service URL and token, posts a JSON body, and
 * maps the integer code field of the response body to a result.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.client.Account2
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

internal class NativeHistoryGenerator : NativeHistoryFactory {
    /**
     * A single client serves each generator instance. Connecting times out after 30 s, and reading
     * times out after 60 s.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    override fun create(account: Account2, guid: String, uvn: Int): NativeHistoryGenerateResult {
        val url = account.accountInfo.serviceUrl
        val authToken = account.authToken
        // A blank guid, a uvn of 0 or less, or a service URL that is null or empty after trailing
        // slashes are trimmed returns Failed without any network call.
        val request = if (guid.isBlank() || uvn <= 0) {
            null
        } else {
            url
                ?.trimEnd('/')
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    NativeHistoryGenerateRequest(
                        url = "$it/third/third-party-note-service/restful/v1/saveCurrentNoteVersion",
                        authHeader = "auth",
                        authToken = authToken ?: ""
                    )
                }
        } ?: return NativeHistoryGenerateResult.Failed
        val payload = JSONObject()
            .put("noteGuid", guid)
            .put("versionForCurrentUSN", uvn)
            .toString()
        val request1 = Request.Builder()
            .url(request.url)
            .addHeader(request.authHeader, request.authToken)
            .method("POST", RequestBody.create(JSON_MEDIA_TYPE, payload))
            .build()
        // execute blocks the caller until a response arrives or a timeout expires, and use closes
        // the response; exceptions thrown by execute propagate to the caller.
        client.newCall(request1).execute().use {
            val body = it.body?.string()
            // The HTTP status is not read; only the body's code field decides the result. A lookup
            // that throws gives null, and both null and any unmapped code become Failed.
            val code = try {
                JsonIntLookup.findIntField(body ?: "", "code")
            } catch (e: Exception) {
                null
            }
            return when (code) {
                200 -> NativeHistoryGenerateResult.Success
                14 -> NativeHistoryGenerateResult.Limited
                12 -> NativeHistoryGenerateResult.Unavailable
                null -> NativeHistoryGenerateResult.Failed
                else -> NativeHistoryGenerateResult.Failed
            }
        }
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    }
}
