package com.obnevio.record.api

import com.obnevio.record.model.AiUsageCounterReply
import com.obnevio.record.model.GetAiSummaryTemplatesReply
import com.obnevio.record.model.GetAiSummaryTemplatesRequest
import com.obnevio.record.model.GetHotWordsReply
import com.obnevio.record.model.GetHotWordsRequest
import com.obnevio.record.model.IgnoreReply
import com.obnevio.record.model.IgnoreRequest
import com.obnevio.record.model.MeetingProcessRequest
import com.obnevio.record.model.MeetingProcessResponse
import com.obnevio.record.model.RePolishReply
import com.obnevio.record.model.RePolishRequest
import com.obnevio.record.model.SaveHotWordsReply
import com.obnevio.record.model.SaveHotWordsRequest
import com.obnevio.record.model.TaskStatusReply
import com.obnevio.record.model.TaskStatusRequest
import fs.t_2

/**
 * Every method takes an auth string first, bound under the name "auth".
 */
interface RecordService {

    /**
     * Only meetingProcess and getAiUsageCounter return t_2; the rest are suspend functions and
     * need a coroutine.
     */
    @yy.o_2("third/ai-resource/ai-note/meetingProcess")
    fun meetingProcess(
        @yy.i_2("auth") auth: String,
        @yy.a_2 body: MeetingProcessRequest
    ): t_2<MeetingProcessResponse>

    @yy.o_2("third/ai-resource/ai-note/getAiSummaryTemplates")
    suspend fun getAiSummaryTemplates(
        @yy.i_2("auth") auth: String,
        @yy.a_2 body: GetAiSummaryTemplatesRequest
    ): GetAiSummaryTemplatesReply

    /**
     * appType is sent under the name app_type.
     */
    @yy.f_2("third/ai-gateway/user-request-counter/v2")
    fun getAiUsageCounter(
        @yy.i_2("auth") auth: String,
        @yy.t_2("app_type") appType: Int
    ): t_2<AiUsageCounterReply>

    @yy.o_2("third/ai-resource/ai-note/taskStatus")
    suspend fun taskStatus(
        @yy.i_2("auth") auth: String,
        @yy.a_2 body: TaskStatusRequest
    ): TaskStatusReply

    @yy.o_2("third/ai-resource/ai-note/rePolish")
    suspend fun rePolish(@yy.i_2("auth") auth: String, @yy.a_2 body: RePolishRequest): RePolishReply

    @yy.o_2("third/ai-resource/ai-note/getHotWords")
    suspend fun getHotWords(
        @yy.i_2("auth") auth: String,
        @yy.a_2 body: GetHotWordsRequest
    ): GetHotWordsReply

    @yy.o_2("third/ai-resource/ai-note/saveHotWords")
    suspend fun saveHotWords(
        @yy.i_2("auth") auth: String,
        @yy.a_2 body: SaveHotWordsRequest
    ): SaveHotWordsReply

    @yy.o_2("third/ai-resource/ai-note/ignore")
    suspend fun ignore(@yy.i_2("auth") auth: String, @yy.a_2 body: IgnoreRequest): IgnoreReply


    /**
     * Same path and parameters as getAiUsageCounter but as a suspend function; change both
     * together.
     */
    @yy.f_2("third/ai-gateway/user-request-counter/v2")
    suspend fun getAiUsageCounterSuspend(
        @yy.i_2("auth") auth: String,
        @yy.t_2("app_type") appType: Int
    ): AiUsageCounterReply
}
