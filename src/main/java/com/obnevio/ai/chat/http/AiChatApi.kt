package com.obnevio.ai.chat.http

import com.obnevio.ai.chat.bean.AiParseResponse
import com.obnevio.ai.chat.bean.AiParseTextResponse
import com.obnevio.ai.chat.bean.AiRequestLimit
import com.obnevio.ai.chat.bean.AiSwitchGetRequest
import com.obnevio.ai.chat.bean.AiSwitchStatus
import com.obnevio.ai.chat.bean.AiSwitchSyncRequest
import com.obnevio.ai.chat.bean.CancelAiParseTextResponse
import com.obnevio.ai.chat.bean.GetRecAiRemainTimesResponse
import com.obnevio.ai.rec.model.UpdateMaterialMetadataRequest
import com.obnevio.ai.rec.model.UpdateMaterialMetadataResponse

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * AI 解析相关接口
 */
interface AiChatApi {

    /**
     * 获取ai解析结果
     */
    @GET("/third/ai-resource/ai-parse-resource")
    fun getAiParseResource(
            @Header("auth") token: String,
            @Header("User-Agent") userAgent: String,
            @QueryMap params: HashMap<String, Any>
    ): Observable<AiParseResponse>

    /**
     * 解析文本提取关键词
     */
    @FormUrlEncoded
    @POST("/third/ai-resource/ai-parse-text")
    suspend fun aiParseText(
            @Field("text") text: String,
            @Field("param") paramJson: String,
            @Field("appType") appType: Int,
            @Field("clientId") clientId: String?,
            @Header("auth") auth: String,
            @Header("User-Agent") userAgent: String
    ): AiParseTextResponse

    /**
     * 取消解析文本
     */
    @FormUrlEncoded
    @POST("/third/ai-resource/cancel")
    suspend fun cancelAiParseText(@Field("clientIds") clientIds: String,
                                  @Field("appType") appType: Int,
                                  @Header("auth") auth: String,
                                  @Header("User-Agent") userAgent: String
    ): CancelAiParseTextResponse

    /**
     * 获取 AI 转写剩余次数
     */
    @GET("/third/ai-gateway/user-request-counter")
    fun getAiRequestLimit(@Header("auth") auth: String,
                          @Header("User-Agent") userAgent: String,
                          @retrofit2.http.Query("app_type") appType: Int): Observable<AiRequestLimit>

    /**
     * 获取 AI 转写剩余次数 （兼容音频类型）
     */
    @GET("/third/ai-gateway/user-request-counter/v2")
    fun getAiRequestLimitV2(@Header("auth") auth: String,
                          @Header("User-Agent") userAgent: String,
                          @retrofit2.http.Query("app_type") appType: Int): Observable<AiRequestLimit>

    /**
     * 同步 AI 开关状态到接口
     */
    @Headers("Content-Type: application/json")
    @POST("/third/ai-registration/v1/syncAiSwitch")
    fun syncAiSwitch(
            @Header("auth") auth: String,
            @Header("User-Agent") userAgent: String,
            @retrofit2.http.Body request: AiSwitchSyncRequest): Observable<AiSwitchStatus>

    /**
     * 获取 AI 开关状态
     */
    @Headers("Content-Type: application/json")
    @POST("/third/ai-registration/v1/getAiSwitch")
    fun getAiSwitch(
            @Header("auth") auth: String,
            @Header("User-Agent") userAgent: String,
            @retrofit2.http.Body request: AiSwitchGetRequest): Observable<AiSwitchStatus>

    /**
     * 更新音频额外元数据
     */
    @Headers("Content-Type: application/json")
    @POST("/material-lib-service/restful/materials/updateAudioMaterialMetadata")
    suspend fun updateAudioMaterialMetadata(@retrofit2.http.Body request: UpdateMaterialMetadataRequest, @Header("auth") auth: String,
                                          @Header("User-Agent") userAgent: String): UpdateMaterialMetadataResponse

    /**
     * 获取 语音转文字，概览，提取待办 剩余次数
     */
    @Headers("Content-Type: application/json")
    @GET("/third/ai-gateway/user-request-counter/v2")
    suspend fun getRecAiRemainTimes(@retrofit2.http.Query("app_type") appType: Int,
                                    @Header("auth") auth: String,
                                    @Header("User-Agent") userAgent: String): GetRecAiRemainTimesResponse
}
