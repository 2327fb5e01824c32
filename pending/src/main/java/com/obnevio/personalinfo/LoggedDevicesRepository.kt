package com.obnevio.personalinfo

import com.evernote.util.AccountUtils
import com.evernote.client.Account2
import com.evernote.util.HttpRequestHelper
import http.RequestBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

open class LoggedDevicesRepository {

    private val fetcher: suspend () -> String = {
        val account: Account2 = AccountUtils.accountManager().account
        if (!account.isUsable()) {
            throw IllegalStateException("Account is not logged in")
        }
        val token = account.info().authToken
        if (token.isNullOrBlank()) {
            // A blank token fails before any request is sent.
            throw IllegalStateException("Auth token is missing")
        }
        val baseUrl = account.info().serviceUrl.trimEnd('/')
        val request = RequestBuilderFactory.create("$baseUrl/third/auth/v1/getUserDevices")
            .e("auth", token)
            .e("Content-Type", "application/json")
            .method("POST", RequestBody.create(JSON_MEDIA_TYPE, "{}"))
            .b()
        HttpRequestHelper.requestForJSON(request).toString()
    }

    /**
     * Any exception from the account checks, the request or parsing is returned as a failed Result
     * rather than thrown.
     */
    open suspend fun getDevices(): Result<List<LoggedDevice>> = withContext(Dispatchers.b()) {
        runCatching { DevicesParser.parse(fetcher()) }
    }

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.c("application/json; charset=utf-8")
    }
}
