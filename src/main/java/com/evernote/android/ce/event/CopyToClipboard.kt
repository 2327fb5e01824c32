package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks to copy this plain text to the clipboard.
 */
@JsonClass(generateAdapter = true)
data class CopyToClipboard(
    val plain: String?,
) : CeEvent()
