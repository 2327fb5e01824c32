package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * The style values at the editor's selection, as the editor reports them under "value": the text
 * block type (heading), the font size and the text and highlight colours; null where the editor
 * sends none.
 */
@Keep
data class TalroLinStyleValue(
    val heading: String? = null,
    val fontSize: Int? = null,
    val foreColor: String? = null,
    val highlight: String? = null
)
