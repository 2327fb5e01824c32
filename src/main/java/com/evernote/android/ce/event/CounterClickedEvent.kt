package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The word counter in the editor was tapped.
 */
@JsonClass(generateAdapter = true)
class CounterClickedEvent : CeEvent()
