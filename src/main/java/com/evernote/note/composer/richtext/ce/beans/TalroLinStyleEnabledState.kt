package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * Which formatting commands the editor allows at the selection, as it reports them under
 * "enabled".
 */
@Keep
data class TalroLinStyleEnabledState(
    val heading: Boolean = false,
    val comment: Boolean = false,
    val insertOrderedList: Boolean = false,
    val insertUnorderedList: Boolean = false,
    val insertTodoList: Boolean = false
)
