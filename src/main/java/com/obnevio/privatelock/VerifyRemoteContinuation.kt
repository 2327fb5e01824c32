/*
 * Checks a lock password with the server on IO threads. It makes a local RSA key pair and sends
 * the encrypted password with the pair's first element. On a successful true reply it stores the
 * password locally and clears the change-password flag. It then passes the reply to the optional
 * callback.
 */
package com.obnevio.privatelock

import com.evernote.AppPreferences
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.VerifyPasswordRequest
import com.obnevio.privatelock.util.PrivateLockEncrypt
import com.obnevio.privatelock.util.RsaCryptoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VerifyRemoteContinuation(private val password:String,private val needMd5:Boolean,private val verifyResult:((PrivateLockResponse<Boolean>)->Unit)?) {

    suspend fun run() {
        val rsaPair = withContext(Dispatchers.IO) {
            RsaCryptoUtil.generateRsaKeyPair() //生成本地rsa密钥
        }
        val response = withContext(Dispatchers.IO) {
            val encryptedPassword = PrivateLockEncrypt.encryptPassword(password, needMd5)
            val verifyPwdReq = VerifyPasswordRequest(encryptedPassword, rsaPair.first)
            PrivateLockManager.repository.verifyPassword(verifyPwdReq)
        }
        // Only success with data exactly true counts; a failure or false stores nothing but still
        // reaches the callback.
        if(response.isSuccess()&&response.data==true){
            PrivateLockEncrypt.saveLockPwdToLocal(password,needMd5)
            AppPreferences.writeBoolean("key_private_lock_is_change_pwd", false)
        }
        verifyResult?.invoke(response)

    }
}
