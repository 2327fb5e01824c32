/*
 * Declares the Retrofit call that posts the auth token in the auth header and returns the user's
 * server-side global settings.
 */
package com.obnevio.noteLayout

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserSettingApi {
    /**
     *@描述 拉取服务端全局设置
     */
    @Headers("Content-Type: application/json")
    @POST("/third/profile/public/restful/profile/getUserSetting")
    suspend fun getUserSetting(@Header("auth") auth: String): GetUserSettingRsp
}
