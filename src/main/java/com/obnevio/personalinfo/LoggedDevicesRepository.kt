/*
 * Fetches the current account's device list over HTTP and parses it on the IO dispatcher,
 * returning success or failure as a Result instead of throwing. The private fetcher checks the
 * account and token, builds a POST and returns the raw JSON text, which getDevices hands to
 * DevicesParser.
 */
package com.obnevio.personalinfo

import com.evernote.util.AccountUtils
import com.evernote.client.Account2
import com.evernote.util.HttpRequestHelper
import com.evernote.util.HttpRequestHelper.createRequestBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

open class LoggedDevicesRepository {

    /**
     * Reads the account on each call, so a changed login is picked up on the next fetch; both
     * guard exceptions end up as a failed Result.
     */
    private val fetcher: suspend () -> String = {
        val account: Account2 = AccountUtils.accountManager().account
        if (!account.isUsable()) {
            throw IllegalStateException("Account is not logged in")
        }
        val token = account.info().authToken
        if (token.isNullOrBlank()) {
            throw IllegalStateException("Auth token is missing")
        }
        val baseUrl = account.info().serviceUrl.trimEnd('/')
        val request = createRequestBuilder("$baseUrl/third/auth/v1/getUserDevices")
            .header("auth", token)
            .header("Content-Type", "application/json")
            .method("POST", RequestBody.create(JSON_MEDIA_TYPE, "{}"))
            .build()
        HttpRequestHelper.requestForJSON(request).toString()
    }

    open suspend fun getDevices(): Result<List<LoggedDevice>> = withContext(Dispatchers.IO) {
        // runCatching turns the fetcher's guard exceptions, network errors and the parser's
        // non-1000 exception into Result.failure, so callers never see a throw.
        runCatching { DevicesParser.parse(fetcher()) }
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
