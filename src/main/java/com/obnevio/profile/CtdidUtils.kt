/*
 * Asks the server whether the current account is bound to the ctdid platform and records the
 * answer on the account's info. checkBindConnection posts the account's auth token as JSON on the
 * IO dispatcher and rethrows failures, while refreshBindStatus reads the reply's connection flag
 * and logs any Exception instead of passing it on.
 */
package com.obnevio.profile

import com.evernote.util.AccountUtils
import com.evernote.util.HttpRequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as DebugLogger
import com.obnevio.wxapi.WechatLoginHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

object CtdidUtils {

    private suspend fun checkBindConnection(): JSONObject = withContext(Dispatchers.IO) {
        val url = WechatLoginHelper.getHost() + "/third/auth/v1/checkBindConnection"
        val requestBuilder = Request.Builder().url(url)
        val json = JSONObject()
        // The token is read from the account manager on every call, so the request uses whichever
        // account is current at that moment.
        json.put("authToken", AccountUtils.accountManager().getAccount().getAuthToken())
        json.put("platformCode", "ctdid")
        json.put("platform", "ctdid")
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, json.toString())
        requestBuilder.method("POST", requestBody)
        try {
            val data = HttpRequestHelper.requestForJSON(requestBuilder.build())
            return@withContext data
        } catch (e: Exception) {
            DebugLogger.d { "CTDID getCheckBindStatus error $e" }
            // A failed request is passed on to the caller.
            throw e
        }
    }

    suspend fun refreshBindStatus() {
        try {
            // A reply lacking a usable connection value, such as {}, counts as unbound and stores
            // false.
            val status = checkBindConnection().optBoolean("connection", false)
            DebugLogger.d { "CTDID refreshBindStatus $status" }
            // A failed request throws before this line, so the stored flag is kept.
            AccountUtils.accountManager().getAccount().getAccountInfo().setCtdidBound(status)
        } catch (e: Exception) {
            // Every Exception stops here, so refreshBindStatus returns normally even when the
            // request fails.
            DebugLogger.d { "CTDID refreshBindStatus error $e" }
        }
    }
}
