/*
 * Wraps the remote API for a real-time translation switch and for text translation, keyed by the
 * signed-in account's auth token. Each call first reads the token from the account manager and a
 * lazily created API service, and returns early when either is missing. It then runs the request
 * on the IO scheduler and delivers parsed results to the Callback on the Android main thread. The
 * two switch calls also store the resulting state through SoldeLioUtils.setRealtimeTranslate, so
 * the local flag follows the server's answer.
 */
package com.obnevio.everheadset.helper

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.bean.SoldeLioRealTimeRequest
import com.obnevio.everheadset.translate.TranslateItemText
import com.obnevio.everheadset.translate.TranslateTextRequest
import com.obnevio.everheadset.translate.TranslateTextResponse
import app.soldelio.api.SoldeLioApi
import rx.android.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import okhttp3.ResponseBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object SoldeLioHelper {

    /**
     * Cached API client shared by all requests; it is created on the first getService call and
     * reused afterwards.
     */
    private var service: SoldeLioApi? = null

    private fun getService(): SoldeLioApi? {
        if (service == null) {
            service = SoldeLioApi.createService()
        }
        return service
    }

    /**
     * 设置
     */
    @JvmName("syncSwitch")
    fun syncSwitch(
        enabled: Boolean,
        callback: Callback<Boolean>? = null
    ) {
        // An empty or missing token ends the call quietly, and the callback is not invoked at all.
        val authToken = getAuthToken()?.takeIf { it.isNotEmpty() } ?: return
        val service = getService() ?: return
        service
            .setActualTimeTransferSwitch(authToken, SoldeLioRealTimeRequest(3, enabled))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseBody> {
                try {
                    val jsonResponse = JSONObject(it.string())
                    val commonResponse = jsonResponse.optJSONObject("commonResponse")
                    val protoCode = commonResponse?.optString("protoCode")
                    // Success means commonResponse.protoCode equals "NONE". A missing
                    // commonResponse gives a null code and lands in the failure branch.
                    when (protoCode) {
                        "NONE" -> {
                            callback?.onSuccess(true)
                            // The local flag is written only on a confirmed success, never on a
                            // failure reply or a transport error.
                            SoldeLioUtils.setRealtimeTranslate(enabled)
                        }
                        else -> callback?.onFailure("unKnow error")
                    }
                } catch (e: Throwable) {
                    callback?.onFailure(e.message ?: "unKnow error")
                }
            }, Consumer<Throwable> {
                it.printStackTrace()
                callback?.onFailure(it.message ?: "unKnow error")
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * 拉取状态
     */
    @JvmName("queryStatus")
    fun queryStatus(callback: Callback<Boolean>?) {
        // As in syncSwitch, a missing token or service returns without calling the callback.
        val authToken = getAuthToken()?.takeIf { it.isNotEmpty() } ?: return
        val service = getService() ?: return
        service
            .getActualTimeTransferSwitchStatus(
                authToken,
                SoldeLioRealTimeRequest(3)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseBody> {
                // Defaults: a body that cannot be parsed as JSON reports true, while valid JSON
                // without a "status" key yields false, since optBoolean falls back to false.
                var result = true
                try {
                    val jsonResponse = JSONObject(it.string())
                    val status = jsonResponse.optBoolean("status");
                    result = status
                } catch (e: Throwable) {
                    // an unreadable response keeps the default of true
                }

                // Either way, the chosen value is passed to the callback and also saved locally.
                callback?.onSuccess(result)
                SoldeLioUtils.setRealtimeTranslate(result)
            }, Consumer<Throwable> {
                it.printStackTrace()
                callback?.onFailure(it.message ?: "unKnow error")
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * 翻译
     */
    @JvmName("translateText")
    fun translateText(
        appKey: String,
        clientType: Int,
        text: String,
        callback: Callback<TranslateItemText>
    ) {
        val authToken = getAuthToken()
        // Unlike the switch calls, a missing token here is reported through onFailure.
        if (authToken.isNullOrEmpty()) {
            callback.onFailure("auth isNullOrEmpty")
            return
        }
        val service = getService()
        // A null service reports onFailure here, and the safe-call chain below then sends no
        // request, so the callback fires only once.
        if (service==null){
            callback.onFailure("getService ifNull")
        }
        // The token is read again for the request. A reply slower than 30 seconds ends the stream
        // with an error that reaches the Throwable consumer.
        service?.translateText(getAuthToken() ?: "", TranslateTextRequest(appKey, clientType, text, ""))
            ?.subscribeOn(Schedulers.io())
            ?.timeout(30L, TimeUnit.SECONDS)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<TranslateTextResponse> {
                val commonResponse = it.commonResponse
                // Only code 0 counts as success. A null commonResponse compares unequal to 0 and
                // takes the failure branch, whose message falls back to a fixed text.
                if (commonResponse?.code == 0) {
                    // Each log line is built only when the logger accepts level 3.
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "translateText success ")
                    }
                    // A success reply with null data is reported through onFailure.
                    val data = it.data
                    if (data != null) {
                        callback.onSuccess(data)
                    } else {
                        callback.onFailure("translateText data is null")
                    }
                } else {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "translateText failed ${commonResponse?.code}  ${commonResponse?.msg}")
                    }
                    callback.onFailure(commonResponse?.msg ?: "translateText request unknown error")
                }
            }, Consumer<Throwable> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "translateText failed $it")
                }
                callback.onFailure(it.message ?: "translateText subscribe onError")
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * 获取token
     */
    @JvmName("getAuthToken")
    fun getAuthToken(): String? {
        // Not being logged in, or any exception while reading the account, gives an empty string,
        // and callers treat empty the same as absent.
        if(!AccountUtils.accountManager().isLoggedIn()) return ""
        return try {
            AccountUtils.accountManager().currentAccount().info().authToken()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    /**
     * The signed-in account's service URL, the base of the earbuds' HTTP requests.
     */
    fun getServiceUrl(): String? = AccountUtils.accountManager().getAccount().info().serviceUrl()

    /**
     * 获取AccountToken
     */
    @JvmName("getAccountToken")
    fun getAccountToken(): String? {
        // Uses the same lookup and fallbacks as getAuthToken and returns the current account's
        // auth token.
        if(!AccountUtils.accountManager().isLoggedIn()) return ""
        return try {
            AccountUtils.accountManager().currentAccount().info().authToken()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }
}
