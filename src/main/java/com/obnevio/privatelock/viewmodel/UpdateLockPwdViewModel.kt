/*
 * Changes the private lock password: updatePrivateLockPwd encrypts the old and new passwords on
 * the IO dispatcher, sends them through the repository and posts the raw response to updateResult
 * for the screen to inspect.
 */
package com.obnevio.privatelock.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.collect.UriConverters
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.UpdateLockPwdReq
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.privatelock.util.PrivateLockEncrypt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateLockPwdViewModel : ViewModel() {

    private val repository by lazy {
        PrivateLockRepository()
    }

    val updateResult = MutableLiveData<PrivateLockResponse<Boolean>>()

    fun updatePrivateLockPwd(oldPwd: String, newPwd: String) {
        viewModelScope.launch(Dispatchers.IO) {

            val oldEncrypt =
                PrivateLockEncrypt.encryptPassword(oldPwd, true)
            val newEncrypt =
                PrivateLockEncrypt.encryptPassword(newPwd, true)
            // The request has a slot for a repeated new password; the same encrypted value fills
            // both, so they always match.
            val reEncrypt = newEncrypt

            val req = UpdateLockPwdReq(oldEncrypt, newEncrypt, reEncrypt)
            val res = repository.updatePrivateLockPwd(req)
            UriConverters.log("UpdateLockPwdViewModel 修改隐私锁结果: ${res.data}")
            updateResult.postValue(res)
            // The response is posted whatever the outcome, but the new password is saved locally
            // only on success.
            if (res.isSuccess()) {
                PrivateLockEncrypt.saveLockPwdToLocal(newPwd, true)
            }
        }
    }

}
