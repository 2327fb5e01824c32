package com.obnevio.ai.assistant

import yy.a_2
import yy.i_2
import yy.k_2
import yy.o_2

/**
 * Posts status requests as JSON to the chat status endpoint. Call it from a coroutine.
 */
internal interface AiAssistantStatusApi {
    @o_2("/third/yxai/v1/ai-assistant/chat/status")
    @k_2("Content-Type: application/json")
    suspend fun postStatus(
        @i_2("auth") authToken: String,
        @a_2 request: AiAssistantStatusRequest
    ): AiAssistantStatusResponse
}
