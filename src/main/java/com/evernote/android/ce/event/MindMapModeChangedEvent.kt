package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The mind map switched views; mode is the view's name ("mindmap" or the outline).
 */
@JsonClass(generateAdapter = true)
data class MindMapModeChangedEvent(
    val mode: String,
) : CeEvent()
