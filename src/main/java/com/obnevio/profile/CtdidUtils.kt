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

    /**
     * The blocking HTTP call runs on the IO dispatcher.
     */
    private suspend fun checkBindConnection(): JSONObject = withContext(Dispatchers.IO) {
        val url = WechatLoginHelper.getHost() + "/third/auth/v1/checkBindConnection"
        val requestBuilder = Request.Builder().url(url)
        val json = JSONObject()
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
            // A failed request yields an empty object instead of an exception, so callers read it
            // as not bound.
            return@withContext JSONObject()
        }
    }

    suspend fun getBindStatus(): Boolean {
        try {
            val data = checkBindConnection()
            // A missing "connection" field counts as not bound.
            return data.optBoolean("connection", false)
        } catch (e: Exception) {
            DebugLogger.d { "CTDID getBindStatus error $e" }
            return false
        }
    }

    suspend fun refreshBindStatus() {
        try {
            val status = getBindStatus()
            DebugLogger.d { "CTDID refreshBindStatus $status" }
            // This also runs after a failed request, because getBindStatus then returns false. The
            // stored flag is cleared rather than kept.
            AccountUtils.accountManager().getAccount().getAccountInfo().setCtdidBound(status)
        } catch (e: Exception) {
            DebugLogger.d { "CTDID refreshBindStatus error $e" }
        }
    }
}
