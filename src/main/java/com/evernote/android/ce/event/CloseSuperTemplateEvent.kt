package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The template page asks to be closed.
 */
@JsonClass(generateAdapter = true)
class CloseSuperTemplateEvent : CeEvent()
