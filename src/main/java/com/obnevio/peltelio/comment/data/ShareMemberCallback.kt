/*
 * Bridges the callback-based HTTP API to a coroutine: success resumes the suspended caller with
 * the raw response body, and failure resumes it by throwing an Exception carrying the status code
 * and error message.
 */
package com.obnevio.peltelio.comment.data

import app.net.callback.ResponseHandler as Callback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ShareMemberCallback(private val continuation: Continuation<String>) : Callback() {

    override fun onFailure(statusCode: Int, errorMsg: String) {
        continuation.resumeWithException(
            Exception(
                "SingleNoteShareMemberRepositoryImpl.executeHttp onFailure statusCode :$statusCode errorMsg: $errorMsg"
            )
        )
    }

    override fun onSuccess(statusCode: Int, response: String) {
        continuation.resume(response)
    }
}
