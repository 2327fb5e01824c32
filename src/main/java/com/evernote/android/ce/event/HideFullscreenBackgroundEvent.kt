package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks to remove the full-screen mask.
 */
@JsonClass(generateAdapter = true)
class HideFullscreenBackgroundEvent : CeEvent()
