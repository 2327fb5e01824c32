/*
 * Immutable pair of an integer format code and note body text.
 */
package com.obnevio.ai.assistant

data class AiAssistantNoteContent(
    val format: Int,
    val body: String
)
