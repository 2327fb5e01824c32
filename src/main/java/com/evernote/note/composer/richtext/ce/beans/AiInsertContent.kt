package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * Two optional strings, both defaulting to empty, kept from shrinking and renaming.
 */
@Keep
data class AiInsertContent(
    val content: String? = "",
    val input: String? = ""
)
