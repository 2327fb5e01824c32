/*
 * Exchanges a verification token for login data from the server and caches it for later reads.
 * applyVerification calls requestVerification, which posts a JSON body to an endpoint under
 * baseUrl and yields an empty object on any exception. applyVerification then copies authToken,
 * the two-factor flag and the hint only when the response code reports login or registration
 * success. The getters just return those cached fields, so read them after applyVerification.
 * Before that call, or after a failed one, they keep their previous values, which start as empty
 * strings and false.
 */
package com.obnevio.cmicsso

import channel.ChannelUtils as ChannelReader
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AccountUtils
import com.evernote.util.HttpRequestHelper as NetUtil
import com.obnevio.wxapi.WechatLoginHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class VerifyClient {
    private var authToken: String = ""
    private var twoFactorEnabled = false
    private var twoFactorHint: String = ""


    private val baseUrl: String
        /**
         * Uses the logged-in account's service host when there is one, otherwise the bootstrap
         * host, and is re-evaluated on every access.
         */
        private get() = if (AccountUtils.accountManager().account.isLoggedIn()) {
            EvernoteService.getServiceUrlPrefix() + AccountUtils.accountManager().account.info().getServiceHost()
        } else {
            EvernoteService.getServiceUrlPrefix() + BootstrapManager.getInstance().getServiceHost()
        }

    /**
     * Posts the verification token; returns an empty object on failure.
     */
    private fun requestVerification(verificationToken: String): JSONObject {
        return try {
            val builder = NetUtil.createRequestBuilder(
                baseUrl + "/third/auth/v1/cmpassport/verify"
            )
            val paramObj = JSONObject()
            paramObj.put("verificationToken", verificationToken)
            paramObj.put("platform", "ANDROID")
            paramObj.put("referralCode", ChannelReader.getChannel(Evernote.getAppContext(), "No_Channel"))
            // Runs after every field is set and before serialization, so whatever it adds is part
            // of the posted body.
            WechatLoginHelper.addSignature(paramObj)
            val body = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                paramObj.toString()
            )
            builder.method("POST", body)
            val request = builder.build()
            NetUtil.requestForJSON(request)
        } catch (e: Exception) {
            e.printStackTrace()
            // An empty object carries no responseCode, so applyVerification treats it as a failure
            // and leaves the cached fields unchanged.
            JSONObject()
        }
    }

    fun getAuthToken(): String {
        return authToken
    }

    fun isTwoFactorEnabled(): Boolean {
        return twoFactorEnabled
    }

    fun getTwoFactorHint(): String {
        return twoFactorHint
    }

    /**
     * Verifies the token with the server and keeps the returned login data.
     */
    fun applyVerification(token: String) {

        try {
            val baseJson = requestVerification(token)
            val resultCode = baseJson.optString("responseCode", "")
            // Any other code, including a missing one, leaves the cached fields as they were.
            if ("AUTH_SUCCESS_LOGIN_SUCCESS" == resultCode || "AUTH_SUCCESS_REGISTRY_SUCCESS" == resultCode) {
                val loginSuccessResponseData = baseJson.optJSONObject("loginSuccessResponseData")
                // If loginSuccessResponseData is absent, the cached values are still overwritten
                // with empty strings and false.
                authToken = loginSuccessResponseData?.optString("authToken", "") ?: ""
                twoFactorEnabled = loginSuccessResponseData?.optBoolean("twoFactorEnabled", false) ?: false
                twoFactorHint = loginSuccessResponseData?.optString("twoFactorHint", "") ?: ""
                val currentTime = loginSuccessResponseData?.optLong("currentTime", 0L)
                val expiration = loginSuccessResponseData?.optLong("expiration", 0L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
