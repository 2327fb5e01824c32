/*
 * Formatting state event: alignment, bold, italic, strikethrough and color are required, while
 * finished, underline and type may be null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RichTextStatus(
    val textAlignment: String,
    val isTextBold: Boolean,
    val isTextItalic: Boolean,
    val isTextStrikethrough: Boolean,
    val textColor: String,
    val isFinished: Boolean?,
    val isTextUnderline: Boolean?,
    val type: String?
) : CeEvent()
