package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor created a task in the note: its guid, title and reminder time (epoch ms).
 */
@JsonClass(generateAdapter = true)
data class CreateTaskSuccessEvent(
    val guid: String,
    val title: String,
    val timeStamp: Long,
) : CeEvent()
