package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks to open the template gallery.
 */
@JsonClass(generateAdapter = true)
class OpenSuperTemplateEvent : CeEvent()
