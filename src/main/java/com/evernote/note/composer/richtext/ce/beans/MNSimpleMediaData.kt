/*
 * Immutable pair of note id and content class strings, both defaulting to empty.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

@Keep
 data class MNSimpleMediaData(
        val noteId: String = "",
        val contentClass: String = ""
)
