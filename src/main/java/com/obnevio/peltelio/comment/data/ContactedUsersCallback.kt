/*
 * Turns an HTTP callback into the result of a suspended call. A failure resumes the continuation
 * with an exception that carries the status code and message. A success parses the JSON body and
 * maps it into members through RecentContactsRepositoryImpl.
 */
package com.obnevio.peltelio.comment.data

import app.net.callback.ResponseHandler as Callback

import com.google.gson.Gson
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class ContactedUsersCallback internal constructor(
    private val continuation: Continuation<List<AttentionNoteMember>?>,
    private val repository: RecentContactsRepositoryImpl
) : Callback() {
    /**
     * Method to respond to HTTP error
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        continuation.resumeWithException(Exception("RecentContactsRepositoryImpl.executeHttp onFailure statusCode :$statusCode errorMsg: $errorMsg"))
    }

    /**
     * Method to handle normal data return
     */
    override fun onSuccess(statusCode: Int, response: String) {
        // runCatching turns a Gson parse error or a mapping exception into a failed Result, so the
        // suspended caller receives it instead of it escaping the callback.
        continuation.resumeWith(
            runCatching {
                RecentContactsRepositoryImpl.mapContactedUsers(
                    repository,
                    Gson().fromJson(
                        response,
                        FetchContactedUserList::class.java
                    )
                )
            }
        )
    }
}
