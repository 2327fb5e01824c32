package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor reports a change of its mode ("editorMode"); the app reads nothing from it.
 */
@JsonClass(generateAdapter = true)
class EditorModeEvent : CeEvent()
