/*
 * Pairs an account id with an auth token that may be absent.
 */
package com.obnevio.ai.assistant

data class AiAssistantAccountSnapshot(
    val accountId: String,
    val authToken: String?,
)
