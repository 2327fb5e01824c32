/*
 * Wraps each private-lock endpoint of a lazily built PrivateLockApi service in a suspend function,
 * so every method returns the PrivateLockResponse produced by safeCallApi around its single API
 * call. The methods share only that service instance, and this class imposes no order between
 * calls.
 */
package com.obnevio.privatelock.repository

import com.obnevio.privatelock.bean.CloseLockReq
import com.obnevio.privatelock.bean.CloudRsaKey
import com.obnevio.privatelock.bean.CreateLockReq
import com.obnevio.privatelock.bean.PLResetPasswordRequest
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.UpdateLockPwdReq
import com.obnevio.privatelock.bean.VerifyPasswordRequest
import com.obnevio.privatelock.bean.VerifyVerifyCodeRequest
import com.obnevio.privatelock.http.ApiClient
import com.obnevio.privatelock.http.PrivateLockApi
import com.obnevio.privatelock.http.safeCallApi

class PrivateLockRepository {

    /**
     * Created on the first method call and then reused by all methods; Kotlin's default
     * synchronized lazy means concurrent first calls still get one instance.
     */
    private val api by lazy {
        ApiClient.createService(PrivateLockApi::class.java)
    }


    suspend fun fetchPrivateLockStatus(): PrivateLockResponse<Boolean> {
        // The fixed argument 0 is passed here and to sendSmsCode; callers cannot choose another
        // value.
        return safeCallApi { api.getLockStatus(0) }
    }

    suspend fun getPublicRsaKey(): PrivateLockResponse<CloudRsaKey> {
        return safeCallApi { api.getRsaKey() }
    }

    suspend fun createPrivateLock(req: CreateLockReq): PrivateLockResponse<Boolean> {
        return safeCallApi { api.createPassword(req) }
    }

    suspend fun verifyPassword(request: VerifyPasswordRequest): PrivateLockResponse<Boolean> {
        return safeCallApi { api.verifyPassword(request) }
    }

    suspend fun sendVerifyCodeToBindPhone(): PrivateLockResponse<String> {
        return safeCallApi { api.sendSmsCode(0) }
    }

    suspend fun verifyCode(request: VerifyVerifyCodeRequest): PrivateLockResponse<String> {
        return safeCallApi { api.verifySmsCode(request) }
    }

    suspend fun resetPassword(request: PLResetPasswordRequest): PrivateLockResponse<String> {
        return safeCallApi { api.resetPassword(request) }
    }

    suspend fun updatePrivateLockPwd(req: UpdateLockPwdReq): PrivateLockResponse<Boolean> {
        return safeCallApi { api.updatePassword(req) }
    }

    suspend fun closePrivateLock(req: CloseLockReq): PrivateLockResponse<Any> {
        return safeCallApi { api.closePassword(req) }
    }
}
