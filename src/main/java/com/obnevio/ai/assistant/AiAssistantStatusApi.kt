/*
 * Retrofit endpoint that POSTs a status request as JSON, with the token in the auth header, and
 * suspends until the response arrives.
 */
package com.obnevio.ai.assistant

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface AiAssistantStatusApi {
    @POST("/third/yxai/v1/ai-assistant/chat/status")
    @Headers("Content-Type: application/json")
    suspend fun postStatus(
        @Header("auth") authToken: String,
        @Body request: AiAssistantStatusRequest
    ): AiAssistantStatusResponse
}
