/*
 * Declares the Retrofit suspend endpoints of the content-recall service. Each method POSTs its
 * body as JSON to a fixed path and sends the caller's token in the "auth" header. The configured
 * converter then turns the reply into the matching response type. Callers must invoke these
 * methods from a coroutine, and for a suspend method returning the body type, Retrofit throws an
 * HttpException on a non-2xx reply. Every path starts with "/", so it resolves against the host
 * root and drops any path segment in the base URL.
 */
package com.obnevio.noteReview.net

import com.obnevio.noteReview.net.request.FollowStatusRequest
import com.obnevio.noteReview.net.request.GetReadingProgressRequest
import com.obnevio.noteReview.net.request.GetRecallSettingRequest
import com.obnevio.noteReview.net.request.ReportLatestReadNoteRequest
import com.obnevio.noteReview.net.request.SyncReadingProgressRequest
import com.obnevio.noteReview.net.response.FollowStatusRsp
import com.obnevio.noteReview.net.response.GetReadingProgressRsp
import com.obnevio.noteReview.net.response.GetRecallSettingRsp
import com.obnevio.noteReview.net.response.GalroTixDataRsp
import com.obnevio.noteReview.net.response.RecallSetting
import com.obnevio.noteReview.net.response.ReportLatestReadNoteRsp
import com.obnevio.noteReview.net.response.SaveRecallSettingRsp
import com.obnevio.noteReview.net.response.SyncReadingProgressRsp
import galrotix.GalroTixDataRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit.create builds the implementation, and internal limits it to this module. Each method
 * pairs one request type with one response type. saveRecallSetting is the exception: it sends a
 * RecallSetting directly rather than a dedicated request wrapper. galroTixData takes its request
 * type from the separate galrotix package.
 */
internal interface RecallApi {
    /**
     * 同步笔记阅读进度
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/syncReadingProgress")
    suspend fun syncReadingProgress(
        @Header("auth") token: String,
        @Body request: SyncReadingProgressRequest
    ): SyncReadingProgressRsp

    /**
     * 获取阅读进度
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/getReadingProgress")
    suspend fun getReadingProgress(
        @Header("auth") token: String,
        @Body request: GetReadingProgressRequest
    ): GetReadingProgressRsp

    /**
     * 获取是否关注
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/followStatus")
    suspend fun followStatus(
        @Header("auth") token: String,
        @Body request: FollowStatusRequest
    ): FollowStatusRsp

    /**
     * 上报最后一次阅读笔记
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/reportLatestReadNote")
    suspend fun reportLatestReadNote(
        @Header("auth") token: String,
        @Body request: ReportLatestReadNoteRequest
    ): ReportLatestReadNoteRsp

    /**
     * 获取复习设置
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/getRecallSetting")
    suspend fun getRecallSetting(
        @Header("auth") token: String,
        @Body request: GetRecallSettingRequest
    ): GetRecallSettingRsp

    /**
     * 保存复习设置
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/saveRecallSetting")
    suspend fun saveRecallSetting(@Header("auth") token: String, @Body request: RecallSetting): SaveRecallSettingRsp

    /**
     * 拉取复习内容
     */
    @Headers("Content-Type: application/json")
    @POST("/third/content-recall/api/v1/galroTixData")
    suspend fun galroTixData(@Header("auth") token: String, @Body request: GalroTixDataRequest): GalroTixDataRsp
}
