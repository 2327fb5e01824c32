/*
 * Declares the private-lock server calls as Retrofit suspend functions, each returning a
 * PrivateLockResponse with that call's payload type. The paths begin with a slash, so they resolve
 * from the host root of ApiClient's base URL and ignore any path in it. Lock status and SMS
 * sending take serviceType as a query parameter, getRsaKey takes no argument, and each POST sends
 * its request object as the JSON body.
 */
package com.obnevio.privatelock.http

import com.obnevio.privatelock.bean.CloseLockReq
import com.obnevio.privatelock.bean.CloudRsaKey
import com.obnevio.privatelock.bean.CreateLockReq
import com.obnevio.privatelock.bean.PLResetPasswordRequest
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.UpdateLockPwdReq
import com.obnevio.privatelock.bean.VerifyPasswordRequest
import com.obnevio.privatelock.bean.VerifyVerifyCodeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Suspend methods need no call adapter: Retrofit returns the converted body directly and throws on
 * a non-2xx HTTP status.
 */
interface PrivateLockApi {

    // 是否已开启隐私锁
    @GET("/third/credential/lockStatus")
    suspend fun getLockStatus(
        @Query("serviceType") serviceType: Int
    ): PrivateLockResponse<Boolean>

    /**
     * 验证短信验证码
     */
    @POST("/third/credential/sms/verify")
    suspend fun verifySmsCode(
        @Body request: VerifyVerifyCodeRequest
    ): PrivateLockResponse<String>

    /**
     * 重置隐私锁密码
     */
    @POST("/third/credential/password/reset")
    suspend fun resetPassword(
        @Body request: PLResetPasswordRequest
    ): PrivateLockResponse<String>

    /**
     * 关闭隐私锁
     */
    @POST("/third/credential/password/close")
    suspend fun closePassword(
        @Body closeLockReq: CloseLockReq
    ): PrivateLockResponse<Any>

    /**
     * 获取rsa加密key
     */
    @GET("/third/credential/rsa/key")
    suspend fun getRsaKey(): PrivateLockResponse<com.obnevio.privatelock.bean.CloudRsaKey>


    /**
     * 密码验证
     */
    @POST("/third/credential/password/verify")
    suspend fun verifyPassword(
        @Body request: VerifyPasswordRequest
    ): PrivateLockResponse<Boolean>

    /**
     * 创建加密隐私锁
     */
    @POST("/third/credential/password/create")
    suspend fun createPassword(
        @Body createLockReq: CreateLockReq
    ): PrivateLockResponse<Boolean>


    /**
     * 发送验证码
     */
    @GET("/third/credential/sms/send")
    suspend fun sendSmsCode(
        @Query("serviceType") serviceType: Int
    ): PrivateLockResponse<String>

    /**
     * Posts an UpdateLockPwdReq to change the lock password and, like create and verify, returns a
     * Boolean payload.
     */
    @POST("/third/credential/password/update")
    suspend fun updatePassword(
        @Body updateLockPwdReq: UpdateLockPwdReq
    ): PrivateLockResponse<Boolean>
}
