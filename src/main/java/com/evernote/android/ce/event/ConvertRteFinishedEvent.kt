package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Conversion of the note to rich text finished; code is a ConvertRteResult code (101 success, 102 failure).
 */
@JsonClass(generateAdapter = true)
data class ConvertRteFinishedEvent(
    val code: Int?,
) : CeEvent()
