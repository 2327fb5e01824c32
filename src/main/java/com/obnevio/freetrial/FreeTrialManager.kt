/*
 * Queries and starts free trials per feature group against the account's service on the IO
 * dispatcher. Both calls build a request with the auth token header and the user agent, pass the
 * group name as a parameter, and decode a non-empty body into FreeTrialInfo. Any thrown failure,
 * parse errors included, is caught by runCatching and becomes null, as does an empty or missing
 * body.
 */
package com.obnevio.freetrial

import com.evernote.util.AccountUtils
import com.google.gson.Gson
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import interceptor.AppEventBusHolder

class FreeTrialManager {

    /**
     * Created on first use and shared by both calls.
     */
    private val gson: Gson by lazy { Gson() }

    suspend fun fetchFreeTrialInfo(group: FreeTrialGroup) = kotlin.runCatching {
        withContext(Dispatchers.IO) {
            val info = AccountUtils.accountManager().account.info()
            val client = AppEventBusHolder.getInstance().newRequest()
            client.url("${info.serviceUrl()}/third/limitation/freeTrialInfo")
            client.addHeader("auth", "${info.authToken()}")
            client.addHeader("userAgent", DeviceInfo.getUserAgent())
            client.addParam("group", group.name)
            val response = client.execute()
            val resultStr = response?.body?.string() ?: ""
            if (resultStr.isNotEmpty()) {
                gson.fromJson(resultStr, FreeTrialInfo::class.java)
            } else {
                null
            }
        }
    }.getOrNull()

    /**
     * Differs from fetchFreeTrialInfo only in the endpoint path.
     */
    suspend fun startFreeTrial(group: FreeTrialGroup) = kotlin.runCatching {
        withContext(Dispatchers.IO) {
            val info = AccountUtils.accountManager().account.info()
            val client = AppEventBusHolder.getInstance().newRequest()
            client.url("${info.serviceUrl()}/third/limitation/updateUserFreeTrial")
            client.addHeader("auth", "${info.authToken()}")
            client.addHeader("userAgent", DeviceInfo.getUserAgent())
            client.addParam("group", group.name)
            val response = client.execute()
            val resultStr = response?.body?.string() ?: ""
            if (resultStr.isNotEmpty()) {
                gson.fromJson(resultStr, FreeTrialInfo::class.java)
            } else {
                null
            }
        }
    }.getOrNull()

}
