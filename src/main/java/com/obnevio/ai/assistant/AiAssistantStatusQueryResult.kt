package com.obnevio.ai.assistant

/**
 * Parsing outcome: the valid keys plus the raw array size, or a short failure reason.
 */
internal sealed class AiAssistantStatusQueryResult {
    data class Success(
        val items: List<AiAssistantStatusKey>,
        val rawItemCount: Int
    ) : AiAssistantStatusQueryResult()

    data class Failure(
        val reason: String
    ) : AiAssistantStatusQueryResult()
}
