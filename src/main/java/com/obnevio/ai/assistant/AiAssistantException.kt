package com.obnevio.ai.assistant

/**
 * Error representation for bridge request parsing.
 */
class AiAssistantException(
    val code: String,
    message: String,
    val requestId: String = ""
) : Exception(message)
