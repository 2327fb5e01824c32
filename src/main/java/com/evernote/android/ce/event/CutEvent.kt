package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor reports a cut, after which the command state is reset.
 */
@JsonClass(generateAdapter = true)
class CutEvent : CeEvent()
