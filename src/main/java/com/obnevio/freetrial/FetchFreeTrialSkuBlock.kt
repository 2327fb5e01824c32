/*
 * Fetches the free-trial purchase display for a given version from the account's service, with the
 * auth token sent as a cookie, and parses any non-empty body with the shared Gson.
 */
package com.obnevio.freetrial

import android.util.Log
import com.evernote.util.AccountUtils
import device.DeviceInfo
import logging3.Timber as Logger
import interceptor.AppEventBusHolder

internal fun fetchFreeTrialSkuBlock(version: Int): FreeTrialPurchase? {
    val info = AccountUtils.accountManager().account.info()
    val client = AppEventBusHolder.getInstance().newRequest()
    client.url("${info.serviceUrl()}/purchaseFreeTrialDisplay?version=$version")
    client.addHeader("cookie", "auth=${info.authToken()}")
    client.addHeader("userAgent", DeviceInfo.getUserAgent())
    val response = client.execute()
    val body = response?.body
    // A missing response or body becomes an empty string, which leads to a null result.
    val resultStr = body?.string() ?: ""
    if (Logger.isLoggable(Log.DEBUG, null)) {
        Logger.log(Log.DEBUG, null, null, "FreeTrialHelper  fetchFreeTrialSkuSuspend response code >>>> ${response?.code} >>>>\$")
    }
    return if (resultStr.isNotEmpty()) {
        FreeTrialHelper.gson.fromJson(resultStr, FreeTrialPurchase::class.java)
    } else {
        return null
    }
}
