/*
 * Drives a mobile-number binding screen. Its public methods check connectivity and input, call
 * RemoteApi, and report outcomes only through the MutableLiveData fields the UI observes.
 * checkMobileRegistration runs a coroutine on the IO dispatcher and posts to registrationStatus.
 * requestSMSVerifyCode and requestBindMobile subscribe to Rx streams and hand the JSONObject to
 * private handlers that parse it with Gson. Failures become a string resource id on toastResId
 * through showError. api must be assigned before any call; while it is null the two Rx requests
 * subscribe to nothing, and registration checks post null.
 */
package com.obnevio.bindmobile.vm

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.bindmobile.model.BindMobileRespModel
import com.obnevio.bindmobile.model.OneTimePasswordResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import schedulers.RxSchedulers as MainSchedulers
import network.RemoteApi
import org.json.JSONObject
import io.reactivex.internal.functions.Functions as IoSchedulers
import schedulers.RxSchedulers

/**
 * [ViewModel]
 *
 * Mobile number verification and bind the user's account
 */
class BindMobileViewModel : ViewModel() {

    private val tag = "BindMobileViewModel"
    /**
     * Every use goes through a safe call, so a null api skips the network rather than throwing.
     */
    var api: RemoteApi? = null

    /**
     * Toast prompt message
     */
    val toastResId = MutableLiveData<Int?>()

    /**
     * Loading indicator display
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * Receive SMS verification code
     */
    val smsCode = MutableLiveData<String?>()

    /**
     * Mobile phone number registration status
     */
    val registrationStatus = MutableLiveData<Int?>()

    /**
     * Verification code sending status
     */
    val smsSent = MutableLiveData<Boolean?>()

    /**
     * Error code for binding mobile phone number
     */
    val errorCode = MutableLiveData<String?>()

    /**
     * Whether mobile phone number is bound successfully
     */
    val bindSuccess = MutableLiveData<Boolean?>()

    /**
     * Bind mobile phone number result processing
     */
    private fun handleBindMobileResponse(result: JSONObject?) {
        // The level check guards the log call, so the message template is only built when that
        // level is enabled.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $tag handleBindMobileResponse result=$result")
        }
        try {
            // A null result posts both a toast and false, so observers of bindSuccess still get an
            // answer.
            if (result == null) {
                showError(R.string.txt_tip_error_universal)
                bindSuccess.postValue(false)
            } else {
                // The JSON is round-tripped through its string form into BindMobileRespModel. If
                // Gson returns null, the run block is skipped and nothing is posted.
                Gson().fromJson(
                    result.toString(), BindMobileRespModel::class.java
                )?.run {
                    if (success) {
                        bindSuccess.postValue(true)
                    } else {
                        bindSuccess.postValue(false)
                        // Only the first error's code is forwarded; it is null when errors is
                        // null.
                        errorCode.postValue(errors?.get(0)?.code)
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse or observer failure lands here and is reported the same way as a null
            // result.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "handleBindMobileResponse error")
            }
            showError(R.string.txt_tip_error_universal)
            bindSuccess.postValue(false)
        }
    }

    /**
     * Send SMS verification code result processing
     */
    private fun handleRequestSMSVerifyCodeResponse(result: JSONObject?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $tag handleRequestSMSVerifyCodeResponse result=$result")
        }
        try {
            // A null result short-circuits to a null resp and takes the same path as an unusable
            // response.
            val resp =
                result?.run {
                    Gson().fromJson(
                        this.toString(), OneTimePasswordResponse::class.java
                    )
                }

            if (resp == null) {
                showError(R.string.txt_tip_error_universal)
                smsSent.postValue(false)
            } else {
                if (resp.success) {
                    // The received code is exposed only when the api reports a logged-in user;
                    // smsSent becomes true either way.
                    if (api?.isLoggedIn() == true) {
                        smsCode.postValue(resp.code)
                    }

                    smsSent.postValue(true)
                } else {
                    smsSent.postValue(false)
                    // Yields the first error code, or null when the list is missing or empty.
                    val code = resp.errors?.run {
                        if (size > 0) {
                            resp.errors?.get(0)?.code
                        } else {
                            null
                        }
                    }

                    // equals on a nullable String is null-safe, so a null code matches no branch
                    // and falls to the universal message. For example, "otp.limit.reached.error"
                    // selects the exceed-limit text.
                    val errorResId = if (code.equals("otp.too.often.error")) {
                        R.string.mobile_opt_too_often
                    } else if (code.equals("otp.limit.reached.error")) {
                        // Request SMS verification code exceed limit
                        R.string.txt_tip_request_sms_exceed_limit
                    } else if (code.equals("SendOneTimePasswordAction.recipient.not.found") ||
                            code.equals("SendOneTimePasswordAction.recipientType.invalid")
                    ) {
                        // Invalid mobile number
                        R.string.txt_tip_error_invalid_mobile
                    } else {
                        R.string.txt_tip_error_universal
                    }
                    showError(errorResId)
                }
            }
        } catch (e: java.lang.Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "handleRequestSMSVerifyCodeResponse error")
            }
            showError(R.string.txt_tip_error_universal)
            smsSent.postValue(false)
        }
    }

    /**
     * Check if there is a network
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        var result = false
        runCatching {
            val cm: ConnectivityManager? = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager
            // Below API 23 the deprecated activeNetworkInfo availability decides. From 23 on, the
            // active network must carry NET_CAPABILITY_VALIDATED, so a connected but unvalidated
            // network counts as offline.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                result = cm?.activeNetworkInfo?.isAvailable ?: false
            } else {
                cm?.run {
                    cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }?.run {
                        if (hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            result = true
                        }
                    }
                }
            }
        }.onFailure {
            // Any exception while querying connectivity counts as no network.
            result = false
        }

        // The network toast is posted here, so callers that bail out on false need not show their
        // own.
        return if (!result) {
            showError(R.string.txt_tip_retry_error_network)
            false
        } else {
            true
        }
    }

    /**
     * Display error message
     */
    private fun showError(errorResId: Int) {
        // postValue lets this run from any thread. If several ids are posted before the main
        // thread picks them up, only the latest is delivered.
        toastResId.postValue(errorResId)
    }

    /**
     * Check whether the user's mobile phone number has been registered
     */
    fun checkMobileRegistration(context: Context, mobile: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $tag checkMobileRegistration mobile=$mobile")
        }
        // No network and an empty number both post null, the same value used for a failed lookup.
        if (!isNetworkAvailable(context) || TextUtils.isEmpty(mobile)) {
            registrationStatus.postValue(null)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val ret = runCatching {
                    // The !! is guarded by the isEmpty check above. If api is null the block
                    // succeeds with null, and that null is posted.
                    api?.pushChanges(mobile!!)
                }

                if (ret.isSuccess) {
                    registrationStatus.postValue(ret.getOrNull())
                }
                // A thrown exception clears the status and shows the universal toast.
                if (ret.exceptionOrNull() != null) {
                    registrationStatus.postValue(null)
                    showError(R.string.txt_tip_error_universal)
                }
            }
        }
    }

    /**
     * Bind mobile phone number
     */
    fun requestBindMobile(context: Context, mobile: String?, verifyCode: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $tag requestBindMobile mobile=$mobile, smsCode=***")
        }
        // Unlike the other requests, failed checks here post nothing except the network toast from
        // isNetworkAvailable.
        if (!isNetworkAvailable(context) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode)) {
            return
        }

        try {
            // loading is cleared only in the success callback or in the catch below.
            loading.postValue(true)
            api?.postJson(mobile!!, verifyCode!!)
                ?.subscribeOn(RxSchedulers.io())
                ?.observeOn(MainSchedulers.mainThread())
                ?.onErrorReturnItem(JSONObject())
                ?.subscribe({
                    handleBindMobileResponse(it)
                    loading.postValue(false)
                }, IoSchedulers.ERROR_CONSUMER)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "requestBindMobile error")
            }
            showError(R.string.txt_tip_error_universal)
            loading.postValue(false)
        }
    }

    /**
     * Request an SMS verification code for the mobile number
     */
    fun requestSMSVerifyCode(context: Context, mobile: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Mobile_Bind: $tag requestSMSVerifyCode mobile=$mobile")
        }
        if (!isNetworkAvailable(context) || TextUtils.isEmpty(mobile)) {
            // An offline or empty-number request reports smsSent as false at once.
            smsSent.postValue(false)
            return
        }

        try {
            // The stream has the same shape as in requestBindMobile: the request runs on io,
            // handling runs on mainThread, and errors become an empty object.
            api?.getJson(mobile!!)
                ?.subscribeOn(RxSchedulers.io())
                ?.observeOn(MainSchedulers.mainThread())
                ?.onErrorReturnItem(JSONObject())
                ?.subscribe({ handleRequestSMSVerifyCodeResponse(it) }, IoSchedulers.ERROR_CONSUMER)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "requestSMSVerifyCode error")
            }
            showError(R.string.txt_tip_error_universal)
            smsSent.postValue(false)
        }
    }
}
