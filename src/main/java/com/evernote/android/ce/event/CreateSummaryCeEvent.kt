package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Sent to the editor ("summary") to ask for a summary of the note; it carries no data.
 */
@JsonClass(generateAdapter = true)
class CreateSummaryCeEvent : CeEvent()
