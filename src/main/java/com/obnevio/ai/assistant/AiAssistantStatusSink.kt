package com.obnevio.ai.assistant

/**
 * Single-method callback for parsed status keys; a lambda can implement it.
 */
internal fun interface AiAssistantStatusSink {
    fun report(items: Collection<AiAssistantStatusKey>)
}
