package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks to start an audio recording.
 */
@JsonClass(generateAdapter = true)
class StartRecordAudioEvent : CeEvent()
