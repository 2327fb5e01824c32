/*
 * Asks the server for an SSO session code for a given consumer key and publishes the outcome as an
 * HttpResult in mCodeData. getCode sends the request with the device user agent and the current
 * account's auth token. The callback turns each outcome into one posted result: a transport
 * failure, a non-200 status, a parse exception, or a success carrying the code. Observers check
 * success to know whether data or error holds the useful value.
 */
package com.obnevio.ssologin

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.net.callback.ResponseHandler as Callback
import com.evernote.task.util.TaskUtil
import com.evernote.util.AccountUtils
import device.DeviceInfo
import kotlinx.parcelize.Parcelize
import logging3.Timber as AppLogger
import interceptor.AppEventBusHolder
import org.json.JSONObject

class YxSsoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * postValue lets the network callbacks publish from a background thread, and if several values
     * are posted before the main thread runs, observers only see the last one.
     */
    val mCodeData = MutableLiveData<HttpResult>()

    fun getCode(consumerKey: String) {

        val request = AppEventBusHolder.getInstance().newRequest()
        request.url("${TaskUtil.getBaseUrl()}/third/auth/v1/sso/sessionCode")
        val userAgent = DeviceInfo.getUserAgent()
        request.addHeader("User-Agent", userAgent)
        val auth = AccountUtils.accountManager().getAccount().info().authToken()
        request.addHeader("auth", auth)
        request.addParam("isolatedConsumerKey", consumerKey)
        request.execute(object : Callback() {
            override fun onFailure(statusCode: Int, error: String) {
                mCodeData.postValue(HttpResult(success = false, error = error))
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "AuthViewModel getCode error :$error")
                }
            }

            override fun onSuccess(statusCode: Int, response: String) {
                // Any exception thrown while handling the response, such as a JSONException from a
                // body that is not a JSON object, is caught here and reported as a failed result.
                runCatching {
                    if (statusCode == 200) {
                        val json = JSONObject(response)
                        // optString returns an empty string when "code" is absent, so a result can
                        // have success = true with an empty data value.
                        val code = json.optString("code")
                        mCodeData.postValue(HttpResult(success = true, data = code))
                    } else {
                        mCodeData.postValue(HttpResult(success = false, error = "statusCode=$statusCode"))
                    }
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "AuthViewModel getCode response onSuccess")
                    }
                }.onFailure {
                    // If the exception has no message, the string template turns it into the text
                    // "null".
                    mCodeData.postValue(HttpResult(success = false, error = "${it.message}"))
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, "AuthViewModel getCode error :${it.printStackTrace()}")
                    }
                }
            }
        })

    }

    /**
     * Parcelize generates the Parcelable code, so a result can be put into a Bundle; because of
     * the defaults, error stays "" on success and data stays "" on failure.
     */
    @Parcelize
    data class HttpResult(
        val success: Boolean = false,
        val error: String = "",
        val data: String = ""
    ) : Parcelable
}
