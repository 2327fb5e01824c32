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

import fs.t_2

import java.util.HashMap

import yy.c_2
import yy.e_2
import yy.f_2
import yy.i_2
import yy.k_2
import yy.o_2
import yy.u_2

/**
 * AI 解析相关接口
 */
interface AiChatApi {

    /**
     * 获取ai解析结果
     */
    @f_2("/third/ai-resource/ai-parse-resource")
    fun getAiParseResource(
            @i_2("auth") token: String,
            @i_2("User-Agent") userAgent: String,
            @u_2 params: HashMap<String, Any>
    ): t_2<AiParseResponse>

    /**
     * 解析文本提取关键词
     */
    @e_2
    @o_2("/third/ai-resource/ai-parse-text")
    suspend fun aiParseText(
            @c_2("text") text: String,
            @c_2("param") paramJson: String,
            @c_2("appType") appType: Int,
            @c_2("clientId") clientId: String?,
            @i_2("auth") auth: String,
            @i_2("User-Agent") userAgent: String
    ): AiParseTextResponse

    /**
     * 取消解析文本
     */
    @e_2
    @o_2("/third/ai-resource/cancel")
    suspend fun cancelAiParseText(@c_2("clientIds") clientIds: String,
                                  @c_2("appType") appType: Int,
                                  @i_2("auth") auth: String,
                                  @i_2("User-Agent") userAgent: String
    ): CancelAiParseTextResponse

    /**
     * 获取 AI 转写剩余次数
     */
    @f_2("/third/ai-gateway/user-request-counter")
    fun getAiRequestLimit(@i_2("auth") auth: String,
                          @i_2("User-Agent") userAgent: String,
                          @yy.t_2("app_type") appType: Int): t_2<AiRequestLimit>

    /**
     * 获取 AI 转写剩余次数 （兼容音频类型）
     */
    @f_2("/third/ai-gateway/user-request-counter/v2")
    fun getAiRequestLimitV2(@i_2("auth") auth: String,
                          @i_2("User-Agent") userAgent: String,
                          @yy.t_2("app_type") appType: Int): t_2<AiRequestLimit>

    /**
     * 同步 AI 开关状态到接口
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/ai-registration/v1/syncAiSwitch")
    fun syncAiSwitch(
            @i_2("auth") auth: String,
            @i_2("User-Agent") userAgent: String,
            @yy.a_2 request: AiSwitchSyncRequest): t_2<AiSwitchStatus>

    /**
     * 获取 AI 开关状态
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/ai-registration/v1/getAiSwitch")
    fun getAiSwitch(
            @i_2("auth") auth: String,
            @i_2("User-Agent") userAgent: String,
            @yy.a_2 request: AiSwitchGetRequest): t_2<AiSwitchStatus>

    /**
     * 更新音频额外元数据
     */
    @k_2("Content-Type: application/json")
    @o_2("/material-lib-service/restful/materials/updateAudioMaterialMetadata")
    suspend fun updateAudioMaterialMetadata(@yy.a_2 request: UpdateMaterialMetadataRequest, @i_2("auth") auth: String,
                                          @i_2("User-Agent") userAgent: String): UpdateMaterialMetadataResponse

    /**
     * 获取 语音转文字，概览，提取待办 剩余次数
     */
    @k_2("Content-Type: application/json")
    @f_2("/third/ai-gateway/user-request-counter/v2")
    suspend fun getRecAiRemainTimes(@yy.t_2("app_type") appType: Int,
                                    @i_2("auth") auth: String,
                                    @i_2("User-Agent") userAgent: String): GetRecAiRemainTimesResponse
}
