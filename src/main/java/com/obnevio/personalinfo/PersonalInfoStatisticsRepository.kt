/*
 * Fetches a total count for one kind of user info over one time range from the account's service.
 * getTotal runs the private fetcher on the IO dispatcher. The fetcher builds a signed JSON POST
 * carrying the account's auth token and returns the raw response text. getTotal then passes that
 * text to StatisticsParser. Any exception, including a logged-out account, becomes a failed Result
 * instead of being thrown to the caller.
 */
package com.obnevio.personalinfo

import com.evernote.util.AccountUtils
import com.evernote.util.HttpRequestHelper
import com.obnevio.wxapi.WechatLoginHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.evernote.util.HttpRequestHelper.createRequestBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

open class PersonalInfoStatisticsRepository {

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    // Posts the query to the service and returns the raw JSON response as a string.
    private val userInfoFetcher: suspend (UserInfoType, TimeRange) -> String = { type, range ->
        val account = AccountUtils.accountManager().account
        if (!account.isUsable) {
            // Raised inside runCatching, so callers receive it as Result.failure rather than a
            // crash.
            throw IllegalStateException("Account is not logged in")
        }

        val body = JSONObject()
            .put("userInfoType", type.value)
            .put("timeRange", range.value)
        WechatLoginHelper.addSignature(body)

        val serviceUrl: String = account.accountInfo.serviceUrl
        val authToken = account.accountInfo.authToken

        val url = serviceUrl.trimEnd('/') + "/third/auth/v1/getUserInfoModifyList"
        val requestBuilder = createRequestBuilder(url).header("auth", authToken)
        requestBuilder.header("Content-Type", "application/json")
        requestBuilder.method("POST", RequestBody.create(JSON_MEDIA_TYPE, body.toString()))

        HttpRequestHelper.requestForJSON(requestBuilder.build()).toString()
    }

    open suspend fun getTotal(type: UserInfoType, range: TimeRange): Result<Long> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The network call happens here, which is why the block runs on the IO dispatcher.
                val responseJson = userInfoFetcher(type, range)
                StatisticsParser.parseTotalCount(responseJson, type)
            }
        }
}
