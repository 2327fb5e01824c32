/*
 * Posts a verification token to the service's cmpassport verify endpoint and keeps the login
 * fields from a successful reply. authenticate calls postVerificationToken, which builds its URL
 * with getServiceUrl. Every exception is printed and swallowed, so a failed call leaves authToken,
 * twoFactorEnabled and twoFactorHint as they were. Callers read those three properties after
 * authenticate returns.
 */
package app.auth

import channel.ChannelUtils
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AccountUtils
import com.evernote.util.HttpRequestHelper
import com.obnevio.wxapi.WechatLoginHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class AuthVerifier {

    /**
     * The host comes from the current account when isLoggedIn() is true, else from the bootstrap
     * manager; both get the service scheme prefix.
     */
    private fun getServiceUrl(): String {
        return if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            EvernoteService.getServiceScheme() + AccountUtils.accountManager().getAccount().getInfo().getServiceHost()
        } else {
            EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost()
        }
    }

    /**
     * Sends a signed JSON body with the token, the ANDROID platform and the channel as referral
     * code, falling back to "No_Channel". On any exception it returns an empty JSONObject rather
     * than throwing.
     */
    private fun postVerificationToken(verificationToken: String?): JSONObject {
        try {
            val requestBuilder: Request.Builder = HttpRequestHelper.createRequestBuilder(
                getServiceUrl() + "/third/auth/v1/cmpassport/verify"
            )
            val obj = JSONObject()
            obj.put("verificationToken", verificationToken)
            obj.put("platform", "ANDROID")
            obj.put("referralCode", ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel"))
            // This runs after the three fields are put, so they are already in the object it
            // receives.
            WechatLoginHelper.addSignature(obj)
            requestBuilder.method(
                "POST",
                RequestBody.create("application/json; charset=utf-8".toMediaType(), obj.toString())
            )
            return HttpRequestHelper.requestForJSON(requestBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
            return JSONObject()
        }
    }

    fun authenticate(token: String) {
        try {
            val response = postVerificationToken(token)
            // An empty or failed response gives "" here, which matches neither success code.
            val responseCode = response.optString("responseCode")
            // Only a login success or a registry success counts; any other code leaves all three
            // properties unchanged.
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS" || responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val data = response.optJSONObject("loginSuccessResponseData")
                // If loginSuccessResponseData is absent, the fields become "", false and ""
                // instead of keeping their old values.
                authToken = data?.optString("authToken") ?: ""
                twoFactorEnabled = data?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = data?.optString("twoFactorHint") ?: ""
                data?.optLong("currentTime")
                data?.optLong("expiration")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The properties can be set only inside the class and start empty or false until a successful
     * authenticate.
     */
    var authToken: String = ""
        private set
    var twoFactorEnabled: Boolean = false
        private set
    var twoFactorHint: String = ""
        private set
}
