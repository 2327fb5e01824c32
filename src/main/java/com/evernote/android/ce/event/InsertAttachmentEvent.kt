package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks for the attachment picker.
 */
@JsonClass(generateAdapter = true)
class InsertAttachmentEvent : CeEvent()
