/*
 * Declares the Retrofit calls that read and change task settings on the account's service host.
 * Both calls suspend and take caller-supplied headers, such as authorization. Both return the raw
 * Response, so callers check the HTTP status and the body themselves.
 */
package com.obnevio.task.matrix.http

import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.main.model.TaskSettingResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

interface TaskSettingApi {
    //获取任务设置
    @Headers("Content-Type: application/json")
    @GET("/third/tasks/setting")
    suspend fun fetchSetting(@HeaderMap headers:Map<String, String>):Response<TaskSettingResponse>

    //修改任务设置
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/setting/change")
    suspend fun updateSetting(@HeaderMap headers:Map<String, String>, @Body params: TaskSettingModel): Response<TaskSettingResponse>
}
