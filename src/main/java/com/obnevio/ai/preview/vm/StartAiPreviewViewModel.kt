/*
 * Drives a stepwise AI preview sign-up: an integer step in state is set to 0, 2 or 3 or raised by
 * one, while other methods request an SMS one-time code, bind the mobile number, query
 * registration status and submit an application with the chosen occupation. Every network action
 * first calls checkNetwork, which posts a retry message and stops the action when offline. RxJava
 * results are observed on the main thread and coroutine work runs on Dispatchers.IO. All results
 * go out through postValue, so either thread can publish them. A successful bind chains into
 * applyAiRegistration, which reads registrationStatus and occupationIndex as set earlier.
 */
package com.obnevio.ai.preview.vm

import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.ui.expungeuser.model.OneTimePasswordResponse
import com.evernote.util.AccountUtils
import com.evernote.util.PhoneAccountHelper
import com.evernote.util.InviteUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.preview.model.ApplyForAIRegistrationRequestModel
import com.obnevio.ai.preview.model.BindMobileRespModel
import com.obnevio.ai.preview.net.AIRegistrationRepository
import com.obnevio.task.util.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as LogUtil
import org.json.JSONObject
import app.image.UserPhone
import java.util.Locale

class StartAiPreviewViewModel : ViewModel() {
    val TAG = "StartAiPreviewViewModel"
    private val apiService by lazy { AIRegistrationRepository() }
    /**
     * Current step index; goInitState posts 0, goBindMobile posts 2, goLastState posts 3 and
     * goNextState posts the current value plus one.
     */
    val state = MutableLiveData<Int>()
    /**
     * Receives the server status code when applyAiRegistration or getAiRegistrationStatus fails,
     * and null when no response object came back at all.
     */
    val statusCode = MutableLiveData<Int?>()
    val message = MutableLiveData<String?>()
    val loading = MutableLiveData<Boolean>()
    /**
     * Filled only by getAiRegistrationStatus; applyAiRegistration treats 0 here, with no
     * occupation selected, as an existing application.
     */
    val registrationStatus = MutableLiveData<Int?>()
    /**
     * Names in the current locale; occupationIndex indexes this array and localizedOccupationList
     * alike, so both must share order and length.
     */
    val occupationList: Array<String> by lazy {
        Evernote.getAppContext().resources.getStringArray(R.array.array_occupation_list)
    }
    // 使用英文语言环境读取的职业列表
    private val localizedOccupationList by lazy {
        // Switches the shared resources configuration to English, reads the array, then restores
        // the previous locale; the restore must follow the read or the app keeps the English
        // configuration. Lazy means this runs once, so later locale changes do not refresh the
        // list.
        val resources = Evernote.getInstance().resources
        val configuration = resources.configuration
        val oldLocal = configuration.locale
        val metrics = resources.displayMetrics
        configuration.setLocale(Locale.ENGLISH)
        resources.updateConfiguration(configuration, metrics)
        val list = Evernote.getAppContext().resources.getStringArray(R.array.array_occupation_list)
        configuration.setLocale(oldLocal)
        resources.updateConfiguration(configuration, metrics)
        list
    }

    /**
     * Status from a successful application, or null if the response carried no data.
     */
    val applyResult = MutableLiveData<Int?>()
    /**
     * Value returned by InviteUtils.checkMobileRegistration, or null when that call or the account
     * lookup threw.
     */
    val checkResult = MutableLiveData<Int?>()

    // 验证码是否发送成功
    val bindResult = MutableLiveData<Boolean>()
    /**
     * First error code from a failed bind response; null when the response listed no errors.
     */
    val errorCode = MutableLiveData<String?>()
    val bindSuccess = MutableLiveData<Boolean>()

    /**
     * -1 means nothing selected; any index outside the array bounds makes both getters return
     * null, e.g. index 5 on a five-item list.
     */
    var occupationIndex = -1
    val occupation: String?
        get() {
            if (occupationIndex < 0 || occupationIndex >= occupationList.size) {
                return null
            }
            return occupationList[occupationIndex]
        }
    // 选中职业的英文名称
    val selectedOccupation: String?
        get() {
            if (occupationIndex < 0 || occupationIndex >= localizedOccupationList.size) {
                return null
            }
            return localizedOccupationList[occupationIndex]
        }

    private fun showMessage(@StringRes messageResId: Int) {
        message.postValue(Evernote.getAppContext().resources.getString(messageResId))
    }

    fun goInitState() {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG goInitState")
        }
        state.postValue(0)
    }

    fun goBindMobile() {
        // The current value is read only for the log line; the posted step is 2 whatever the
        // current one is.
        val curState = state.value ?: 0
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG goBindMobile curState=$curState")
        }
        state.postValue(2)
    }

    fun goNextState() {
        // A null state counts as 0, so the first call posts 1; from step 1 it posts 2.
        val curState = state.value ?: 0
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG goNextState curState=$curState")
        }
        val nextState = curState + 1
        state.postValue(nextState)
    }

    fun goLastState() {
        val curState = state.value ?: 0
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG goLastState curState=$curState")
        }
        // Step 3 is posted regardless of the current step.
        val nextState = 3
        state.postValue(nextState)
    }

    fun requestSmsVerifyCode(mobile: String) {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG requestSMSVerifyCode mobile=$mobile")
        }
        if (!checkNetwork()) {
            return
        }
        try {
            // onErrorReturnItem turns any stream error into an empty JSONObject, so the handler
            // runs for both outcomes; the try/catch only covers exceptions thrown while building
            // the chain.
            PhoneAccountHelper.sendOneTimePassword(mobile, false, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(JSONObject())
                .subscribe { result: JSONObject? -> handleRequestSmsVerifyCodeResponse(result) }
        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(R.string.txt_tip_error_universal)
        }
    }
    fun requestBindMobile(mobile: String, smsCode: String) {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG requestBindMobile mobile=$mobile")
        }
        if (!checkNetwork()) {
            return
        }
        try {
            // Cleared again in the subscriber after the response is handled, or in the catch
            // block.
            loading.postValue(true)
            PhoneAccountHelper.bindMobileNumber(mobile, smsCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(JSONObject())
                .subscribe { result: JSONObject? ->
                    handleBindMobileResponse(result)
                    loading.postValue(false)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(R.string.txt_tip_error_universal)
            loading.postValue(false)
        }
    }
    fun applyAiRegistration() {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG applyAIRegistration")
        }
        if (!checkNetwork()) {
            return
        }
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            // 已申请过时直接进入最后一步
            val occupation = selectedOccupation
            var status = registrationStatus.value
            if (TextUtils.isEmpty(occupation) && status != null && status == 0) {
                if (LogUtil.isLoggable(4, null)) {
                    LogUtil.log(4, null, null,
                        "AI_PREVIEW: $TAG applyAIRegistration occupation already apply, go to last step")
                }
                goLastState()
                loading.postValue(false)
                return@launch
            }

            // Otherwise a null occupation stops the call with only loading cleared and nothing
            // else posted.
            if (occupation == null) {
                if (LogUtil.isLoggable(4, null)) {
                    LogUtil.log(4, null, null, "AI_PREVIEW: $TAG applyAIRegistration occupation is not ready?")
                }
                loading.postValue(false)
                return@launch
            }
            val token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken()
            if (token == null) {
                if (LogUtil.isLoggable(4, null)) {
                    LogUtil.log(4, null, null, "AI_PREVIEW: $TAG applyAIRegistration occupation is not ready?")
                }
                loading.postValue(false)
                return@launch
            }
            val params = ApplyForAIRegistrationRequestModel(occupation, "YX_AI")
            // Runs on the IO dispatcher; a null result and a non-success result both take the
            // failure branch.
            val result = apiService.applyForAIRegistration(token, params)
            if (result != null && result.isSuccess()) {
                val resultData = result.data
                status = resultData?.status
                applyResult.postValue(status)
            } else {
                // When result itself is null, null is posted to statusCode alongside the generic
                // message.
                status = result?.status?.code
                statusCode.postValue(status)
                showMessage(R.string.txt_tip_error_universal)
            }
            loading.postValue(false)
        }
    }

    fun checkMobileRegistration(mobile: String) {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG checkMobileRegistration mobile=$mobile")
        }
        if (!checkNetwork()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // runCatching captures exceptions from both the account lookup and the check, so
            // observers of checkResult get a value either way.
            val result = runCatching {
                val userID = AccountUtils.accountManager().getPersonalAccount().getAccountInfo().getUserId()
                InviteUtils.checkMobileRegistration(userID, mobile)
            }
            if (result.isSuccess) {
                checkResult.postValue(result.getOrNull())
            }
            if (result.isFailure) {
                checkResult.postValue(null)
            }
        }
    }

    fun getAiRegistrationStatus() {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG getAIRegistrationStatus")
        }
        if (!checkNetwork()) {
            return
        }
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val token = AccountUtils.accountManager().getPersonalAccount().getAccountInfo().getAuthToken()
            // A missing token ends the call silently apart from clearing loading.
            if (token == null) {
                loading.postValue(false)
                return@launch
            }
            val param = hashMapOf<String, String>()
            // Same app identifier as the one sent in the application request.
            param["app"] = "YX_AI"
            val result = apiService.getAIRegistrationStatus(token, param)
            var status: Int?
            if (result != null && result.isSuccess()) {
                val resultData = result.data
                status = resultData?.status
                registrationStatus.postValue(status)
            } else {
                status = result?.status?.code
                statusCode.postValue(status)
                showMessage(R.string.txt_tip_error_universal)
            }
            loading.postValue(false)
        }
    }
    fun checkNetwork(): Boolean {
        if (!NetworkUtil.isNetworkConnected()) {
            showMessage(R.string.txt_tip_retry_error_network)
            return false
        }
        return true
    }

    private fun handleRequestSmsVerifyCodeResponse(result: JSONObject?) {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG handleRequestSMSVerifyCodeResponse result=$result")
        }
        try {
            // A null input leaves response null, which shows the generic error and posts nothing
            // to bindResult.
            val response = result?.let { Gson().fromJson(it.toString(), OneTimePasswordResponse::class.java) }
            if (response == null) {
                showMessage(R.string.txt_tip_error_universal)
            } else if (response.success) {
                // response.code is shown as a toast only when isTrialExpired reports true;
                // bindResult is posted true in either case.
                if (AccountUtils.features().isTrialExpired()) {
                    ToastUtils.show(response.code, 1)
                }
                bindResult.postValue(true)
            } else {
                bindResult.postValue(false)
                val errors = response.errors
                var errorCode: String? = null
                if (errors != null && errors.size > 0) {
                    errorCode = errors[0]?.code
                }
                // Chooses a message from the first error code, falling back to the generic one for
                // a missing or unlisted code; e.g. "otp.limit.reached.error" shows
                // txt_tip_request_sms_exceed_limit.
                var resId = R.string.txt_tip_error_universal
                if (TextUtils.equals(errorCode, "otp.too.often.error")) {
                    resId = R.string.mobile_opt_too_often
                } else if (TextUtils.equals(errorCode, "otp.limit.reached.error")) {
                    resId = R.string.txt_tip_request_sms_exceed_limit
                } else if (TextUtils.equals(errorCode, "SendOneTimePasswordAction.recipient.not.found")
                    || TextUtils.equals(errorCode,"SendOneTimePasswordAction.recipientType.invalid")) {
                    resId = R.string.txt_tip_error_invalid_mobile
                }
                showMessage(resId)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showMessage(R.string.txt_tip_error_universal)
        }
    }

    private fun handleBindMobileResponse(result: JSONObject?) {
        if (LogUtil.isLoggable(4, null)) {
            LogUtil.log(4, null, null, "AI_PREVIEW: $TAG handleBindMobileResponse result=$result")
        }
        try {
            if (result == null) {
                showMessage(R.string.txt_tip_error_universal)
                bindSuccess.postValue(false)
                return
            }
            // If Gson yields null here, no LiveData is posted for this response.
            val bindMobileResp = Gson().fromJson(result.toString(), BindMobileRespModel::class.java)
            if (bindMobileResp != null) {
                if (bindMobileResp.success) {
                    bindSuccess.postValue(true)
                    val phone = UserPhone()
                    phone.phoneNumber = bindMobileResp.phoneNumber
                    // The bound number is stored on the account before applyAiRegistration runs,
                    // which then performs its own network check and loading updates.
                    AccountUtils.accountManager().getPersonalAccount().getAccountInfo().setBoundMobile(phone)
                    applyAiRegistration()
                } else {
                    bindSuccess.postValue(false)
                    var errorCode: String? = null
                    bindMobileResp.errors?.let { errors ->
                        errorCode = errors.firstOrNull()?.code
                    }
                    // No message is posted on this path; the UI has to react to errorCode and
                    // bindSuccess itself.
                    this.errorCode.postValue(errorCode)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showMessage(R.string.txt_tip_error_universal)
            // Parse or account errors report failure through both the generic message and
            // bindSuccess.
            bindSuccess.postValue(false)
        }
    }
}
