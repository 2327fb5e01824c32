package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor reports a copy, after which the command state is cleared.
 */
@JsonClass(generateAdapter = true)
class CopyEvent : CeEvent()
