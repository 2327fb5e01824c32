/*
 * Records a personal-info change with the account's service. postModifyRecord builds a signed JSON
 * POST and returns the response text directly, so its caller waits for it. reportLocationModify
 * stamps the time on the caller's thread. It then sends a LOCATION record on a daemon thread and
 * only logs the outcome.
 */
package com.obnevio.personalinfo

import android.util.Log
import com.evernote.util.HttpRequestHelper
import com.google.gson.JsonParser
import com.obnevio.wxapi.WechatLoginHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject
import com.evernote.util.AccountUtils.accountManager
import kotlin.concurrent.thread

internal object PersonalInfoApi {
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun postModifyRecord(type: UserInfoType, modifyTime: Long): String {
        val account = accountManager().account
        // Throws IllegalStateException before any request is built when the account is not usable.
        check(account.isUsable) { "Account is not logged in" }
        val body = JSONObject()
            .put("userInfoType", type.value)
            .put("modifyTime", modifyTime)
        WechatLoginHelper.addSignature(body)
        val requestBuilder = HttpRequestHelper.createRequestBuilder(
            "${account.info().serviceUrl.trimEnd('/')}/third/auth/v1/addUserInfoModifyRecord",
        ).header("auth", account.info().authToken)
        requestBuilder.header("Content-Type", "application/json")
            .method("POST", RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
        return HttpRequestHelper.requestForJSON(requestBuilder.build()).toString()
    }

    fun reportLocationModify() {
        // The time is taken before the thread starts, so it reflects when the change was reported
        // rather than when the request ran.
        val modifyTime = System.currentTimeMillis()
        thread(isDaemon = true, name = "personal-info-location") {
            runCatching {
                Log.i(
                    "PersonalInfoModify",
                    "addUserInfoModifyRecord start type=${UserInfoType.LOCATION.value} modifyTime=$modifyTime",
                )
                val response = postModifyRecord(UserInfoType.LOCATION, modifyTime)
                val body = JsonParser().parse(response).asJsonObject
                val code = body.get("code")?.asInt ?: -1
                // Any code other than 1000 is a failure, including a missing code read as -1. The
                // failure is logged with the server's message and never reaches the caller.
                if (code != 1000) {
                    throw IllegalStateException(body.get("message")?.asString ?: "Request failed")
                }
                Log.i("PersonalInfoModify", "addUserInfoModifyRecord success $response")
            }.onFailure { error ->
                Log.w("PersonalInfoModify", "addUserInfoModifyRecord failed", error)
            }
        }
    }
}
