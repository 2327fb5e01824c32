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
import yy.a_2
import yy.i_2
import yy.k_2
import yy.o_2

/**
 * Every call suspends, sends the token under "auth" plus one request object as the body, and
 * shares the /third/content-recall/api/v1 prefix, so moving the service means editing all seven
 * paths. Each method declares a JSON content type, so the request classes must keep field names
 * the server expects. saveRecallSetting sends RecallSetting, a class from the response package, as
 * its body, so changing that class changes both this request and whatever response carries it.
 */
internal interface RecallApi {
    /**
     * 同步笔记阅读进度
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/syncReadingProgress")
    suspend fun syncReadingProgress(
        @i_2("auth") token: String,
        @a_2 request: SyncReadingProgressRequest
    ): SyncReadingProgressRsp

    /**
     * 获取阅读进度
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/getReadingProgress")
    suspend fun getReadingProgress(
        @i_2("auth") token: String,
        @a_2 request: GetReadingProgressRequest
    ): GetReadingProgressRsp

    /**
     * 获取是否关注
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/followStatus")
    suspend fun followStatus(
        @i_2("auth") token: String,
        @a_2 request: FollowStatusRequest
    ): FollowStatusRsp

    /**
     * 上报最后一次阅读笔记
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/reportLatestReadNote")
    suspend fun reportLatestReadNote(
        @i_2("auth") token: String,
        @a_2 request: ReportLatestReadNoteRequest
    ): ReportLatestReadNoteRsp

    /**
     * 获取复习设置
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/getRecallSetting")
    suspend fun getRecallSetting(
        @i_2("auth") token: String,
        @a_2 request: GetRecallSettingRequest
    ): GetRecallSettingRsp

    /**
     * 保存复习设置
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/saveRecallSetting")
    suspend fun saveRecallSetting(@i_2("auth") token: String, @a_2 request: RecallSetting): SaveRecallSettingRsp

    /**
     * 拉取复习内容
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/content-recall/api/v1/galroTixData")
    suspend fun galroTixData(@i_2("auth") token: String, @a_2 request: GalroTixDataRequest): GalroTixDataRsp
}
