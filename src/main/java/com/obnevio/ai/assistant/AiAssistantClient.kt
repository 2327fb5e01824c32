package com.obnevio.ai.assistant

/**
 * Loads assistant message statuses for the given keys.
 */
interface AiAssistantClient {
    /**
     * Suspending call, so it must be invoked from a coroutine.
     */
    suspend fun handleRequest(query: String, keys: List<AiAssistantStatusKey>): AiAssistantResult
}
