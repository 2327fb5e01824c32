/*
 * Holds the resources, HTML and plain text captured for one copy.
 */
package com.evernote.note.composer.richtext

import androidx.annotation.Keep

@Keep
data class CopyInfo(
        val resources: List<Any>,
        val html: String,
        val plain: String
)
