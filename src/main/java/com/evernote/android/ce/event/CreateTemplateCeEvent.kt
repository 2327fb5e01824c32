package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Sent to the editor ("createtemplate") to save the note as a template. Only title goes into the JSON
 * (CreateTemplateCeEventJsonAdapter); contentChanged stays on the app side.
 */
@JsonClass(generateAdapter = true)
data class CreateTemplateCeEvent(
    val title: String?,
    val contentChanged: Boolean = false,
) : CeEvent()
