/*
 * Drives a forgot-password flow: one call asks the server to send a code to the bound phone, and
 * another checks the typed code. Both run the repository call on the IO dispatcher in
 * viewModelScope. Outcomes reach the screen through verifyResult, except a successful send, which
 * starts the shared countdown instead.
 */
package com.obnevio.privatelock.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.VerifyVerifyCodeRequest
import com.obnevio.privatelock.repository.PrivateLockRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class PLForgetPasswordViewModel(val app: Application) : AndroidViewModel(app) {

    private val repository by lazy {
        PrivateLockRepository()
    }

    val verifyResult = MutableLiveData<VerifyCodeResult>()

    /**
     * 请求发送验证码
     */
    fun sendVerificationCodeToBindPhone() {
        viewModelScope.launch(Dispatchers.IO) {
            val res = repository.sendVerifyCodeToBindPhone()
            // Back on Main for startCountdown; a successful send posts nothing to verifyResult.
            withContext(Dispatchers.Main) {
                if (res.isSuccess()) {
                    PrivateLockManager.startCountdown()
                } else {
                    // 3 = debug level
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "get verifyCode error $res")
                    }
                    verifyResult.postValue(VerifyCodeResult.NETWORK_ERROR)
                }
            }
        }
    }

    /**
     * 验证验证码
     */
    fun verifyCode(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val res = repository.verifyCode(VerifyVerifyCodeRequest(code))
            // Success needs both isSuccess and a protoCode of SUCCESS; any other case falls
            // through to the code mapping below.
            val result = if (res.isSuccess() && res.commonResponse?.protoCode == "SUCCESS") {
                VerifyCodeResult.SUCCESS
            } else {
                when (res.commonResponse?.code) {
                    63215 -> VerifyCodeResult.TIME_OUT
                    63212 -> VerifyCodeResult.ERROR
                    else -> {
                        // Other or null codes are split by connectivity: a failed call with no
                        // commonResponse yields NETWORK_ERROR when offline and ERROR when online.
                        if (DisplayUtils.isNetworkUnreachable(app)) {
                            VerifyCodeResult.NETWORK_ERROR
                        } else {
                            VerifyCodeResult.ERROR
                        }
                    }
                }
            }

            verifyResult.postValue(result)
        }
    }
}
