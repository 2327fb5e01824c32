package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks for the video picker.
 */
@JsonClass(generateAdapter = true)
class InsertVideoEvent : CeEvent()
