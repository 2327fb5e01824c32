package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks for the time picker.
 */
@JsonClass(generateAdapter = true)
class SelectTimeEvent : CeEvent()
