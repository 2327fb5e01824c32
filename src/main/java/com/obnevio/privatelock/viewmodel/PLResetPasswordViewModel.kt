/*
 * Backs a password reset screen: two fill flags drive submitEnabled, and resetPassword submits the
 * new password together with a verification code. Its checks run on the calling thread in order
 * and stop at the first failure, posting INVALID, NOT_MATCH or NETWORK_ERROR without sending a
 * request. Only when all checks pass does an IO coroutine call the repository and post SUCCESS or
 * ERROR to resetResult.
 */
package com.obnevio.privatelock.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.privatelock.bean.PLResetPasswordRequest
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.privatelock.util.PrivateLockEncrypt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PLResetPasswordViewModel(private val app: Application) : AndroidViewModel(app) {
    private val repository by lazy {
        PrivateLockRepository()
    }

    val resetResult = MutableLiveData<ResetPasswordResult>()
    val submitEnabled = MutableLiveData<Boolean>()


    /**
     * Last fill states reported by the two input fields; each setter updates its own flag, then
     * recomputes submitEnabled from both.
     */
    private var newPwdFilled = false
    private var confirmFilled = false

    /**
     * 第1次输入隐私锁密码
     */
    fun setNewPwdFilled(filled: Boolean) {
        newPwdFilled = filled
        if (filled && confirmFilled) {
            // True only when both are filled: setNewPwdFilled(true) while confirmFilled is still
            // false posts false.
            submitEnabled.postValue(true)
        } else {
            submitEnabled.postValue(false)
        }
    }

    /**
     * 再次输入隐私锁密码
     */
    fun setConfirmFilled(filled: Boolean) {
        confirmFilled = filled
        if (newPwdFilled && filled) {
            submitEnabled.postValue(true)
        } else {
            submitEnabled.postValue(false)
        }
    }

    fun resetPassword(first: String, second: String, code: String) {
        val valid = DisplayUtils.validatePassword(first, first)
        when {
            valid != DisplayUtils.ValidationResult.VALID ->
                resetResult.postValue(ResetPasswordResult.INVALID)
            first != second ->
                resetResult.postValue(ResetPasswordResult.NOT_MATCH)
            DisplayUtils.isNetworkUnreachable(app) ->
                resetResult.postValue(ResetPasswordResult.NETWORK_ERROR)
            else -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // Both entries are encrypted with the same flag and sent as oldEncrypt and
                    // reEncrypt alongside the code.
                    val oldEncrypt =
                        PrivateLockEncrypt.encryptPassword(first, true)
                    val reEncrypt =
                        PrivateLockEncrypt.encryptPassword(second, true)

                    val resetRequest = PLResetPasswordRequest(oldEncrypt, reEncrypt, code)
                    val res = repository.resetPassword(resetRequest)
                    if (res.isSuccess()) {
                        // The local copy is written only after the server accepts the reset, so a
                        // failed request skips the local save.
                        PrivateLockEncrypt.saveLockPwdToLocal(first, true)
                        resetResult.postValue(ResetPasswordResult.SUCCESS)
                    } else {
                        resetResult.postValue(ResetPasswordResult.ERROR)
                    }
                }
            }
        }
    }


}
