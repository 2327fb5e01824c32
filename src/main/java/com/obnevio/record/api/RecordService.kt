/*
 * Declares the Retrofit endpoints for AI notes and the AI usage counter, and ServiceProvider
 * builds the implementation from it. Every method sends the caller's token in the auth header. All
 * calls except the two usage counter ones POST a request model as the body and return its reply
 * model.
 */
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
import io.reactivex.Observable

interface RecordService {

    /**
     * Only meetingProcess and getAiUsageCounter return Observable; the rest are suspend functions and
     * need a coroutine.
     */
    @retrofit2.http.POST("third/ai-resource/ai-note/meetingProcess")
    fun meetingProcess(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Body body: MeetingProcessRequest
    ): Observable<MeetingProcessResponse>

    /**
     * The reply's data is nullable, so check status and data before reading templates or supported
     * languages.
     */
    @retrofit2.http.POST("third/ai-resource/ai-note/getAiSummaryTemplates")
    suspend fun getAiSummaryTemplates(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Body body: GetAiSummaryTemplatesRequest
    ): GetAiSummaryTemplatesReply

    /**
     * Uses the same path and app_type query as getAiUsageCounterSuspend below, so keep the two in
     * step if the endpoint changes.
     */
    @retrofit2.http.GET("third/ai-gateway/user-request-counter/v2")
    fun getAiUsageCounter(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Query("app_type") appType: Int
    ): Observable<AiUsageCounterReply>

    /**
     * Suspend calls here throw on an HTTP error or a network failure rather than returning null,
     * so callers need try/catch or an exception handler.
     */
    @retrofit2.http.POST("third/ai-resource/ai-note/taskStatus")
    suspend fun taskStatus(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Body body: TaskStatusRequest
    ): TaskStatusReply

    @retrofit2.http.POST("third/ai-resource/ai-note/rePolish")
    suspend fun rePolish(@retrofit2.http.Header("auth") auth: String, @retrofit2.http.Body body: RePolishRequest): RePolishReply

    @retrofit2.http.POST("third/ai-resource/ai-note/getHotWords")
    suspend fun getHotWords(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Body body: GetHotWordsRequest
    ): GetHotWordsReply

    @retrofit2.http.POST("third/ai-resource/ai-note/saveHotWords")
    suspend fun saveHotWords(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Body body: SaveHotWordsRequest
    ): SaveHotWordsReply

    @retrofit2.http.POST("third/ai-resource/ai-note/ignore")
    suspend fun ignore(@retrofit2.http.Header("auth") auth: String, @retrofit2.http.Body body: IgnoreRequest): IgnoreReply


    /**
     * Coroutine twin of getAiUsageCounter: it makes the same request and returns the decoded reply
     * directly instead of wrapping it in an Observable.
     */
    @retrofit2.http.GET("third/ai-gateway/user-request-counter/v2")
    suspend fun getAiUsageCounterSuspend(
        @retrofit2.http.Header("auth") auth: String,
        @retrofit2.http.Query("app_type") appType: Int
    ): AiUsageCounterReply
}
