/*
 * Four outcomes of an assistant status query: loaded message statuses, a rejected request, an
 * authentication failure, or a retryable failure that may hold its cause.
 */
package com.obnevio.ai.assistant

/**
 * Outcome of an assistant message status query.
 */
sealed class AiAssistantResult {
    data class Success(
        val items: List<AiAssistantMessageStatus>
    ) : AiAssistantResult()

    data class InvalidRequest(
        val message: String
    ) : AiAssistantResult()

    data class AuthFailure(
        val message: String
    ) : AiAssistantResult()

    data class RetryableFailure(
        val message: String,
        private val cause: Throwable?
    ) : AiAssistantResult()
}
