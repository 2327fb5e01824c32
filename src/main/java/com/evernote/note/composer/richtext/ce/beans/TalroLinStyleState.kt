package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * Which inline and block styles are on at the editor's selection, as the editor reports them
 * under "state" (one flag per editor command name).
 */
@Keep
data class TalroLinStyleState(
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val strikeThrough: Boolean = false,
    val justifyLeft: Boolean = false,
    val justifyCenter: Boolean = false,
    val justifyRight: Boolean = false,
    val blockQuote: Boolean = false,
    val insertOrderedList: Boolean = false,
    val insertUnorderedList: Boolean = false,
    val callOut: Boolean = false
)
