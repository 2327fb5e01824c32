package com.obnevio.ai.assistant

/**
 * The integer format codes of [AiAssistantNoteContent.format]: how a note body from the web layer is written.
 */
object AiAssistantNoteFormat {
    /** A complete en-note document, saved as it is. */
    const val ENML = 0

    /** Markdown text. */
    const val MARKDOWN = 1

    /** Plain text. */
    const val TEXT = 2
}
