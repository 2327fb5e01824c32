/*
 * Declares the chat-note service endpoints as Retrofit suspend functions, so callers invoke them
 * from coroutines and get a parsed body or a thrown error. Each path begins with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path segments the base URL
 * carries. Most calls return the shared HttpResponse wrapper, while getRecordsByPageV2,
 * presetQuestion and saveRecord parse into their own response types.
 */
package com.obnevio.ai.talk.http

import com.obnevio.ai.talk.model.GrantListData
import com.obnevio.ai.talk.model.GrantProgressData
import com.obnevio.ai.talk.model.GrantRequest
import com.obnevio.ai.talk.model.GrantStatusData
import com.obnevio.ai.talk.model.HttpResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ChatNoteApi {

    @POST("/third/ai-chat-note/grpc-api/getRecordsByPageV2")
    suspend fun getRecordsByPageV2(@Body request: GetRecordsByPageRequest): GetRecordsByPageResponse

    @POST("/third/ai-chat-note/grpc-api/grant")
    suspend fun grant(@Body request: GrantRequest): HttpResponse<Any>

    @GET("/third/ai-chat-note/grpc-api/presetQuestion")
    suspend fun presetQuestion(): PresetQuestionResponse

    @GET("/third/ai-chat-note/grpc-api/grantCheck")
    suspend fun grantCheck(): HttpResponse<GrantStatusData>

    @GET("/third/ai-chat-note/grpc-api/grantList")
    suspend fun grantList(): HttpResponse<GrantListData>

    /**
     * clearRecord sends no body, unlike removeRecord, which names the record to drop.
     */
    @POST("/third/ai-chat-note/grpc-api/clearRecord")
    suspend fun clearRecord(): HttpResponse<Any>

    @POST("/third/ai-chat-note/grpc-api/removeRecord")
    suspend fun removeRecord(@Body request: RemoveRecordRequest): HttpResponse<Any>

    @GET("/third/ai-chat-note/grpc-api/grantProgress")
    suspend fun grantProgress(): HttpResponse<GrantProgressData>

    /**
     * This is the only path under ai-gateway rather than ai-chat-note.
     */
    @POST("/third/ai-gateway/text-completion-stream/cancel")
    suspend fun cancelStream(@Body request: CancelRequest): HttpResponse<Any>

    @POST("/third/ai-chat-note/grpc-api/saveRecord")
    suspend fun saveRecord(@Body request: SaveRecordRequest): SaveRecordResponse
}
