package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor asks for the full-screen mask behind an open panel.
 */
@JsonClass(generateAdapter = true)
class ShowFullscreenBackgroundEvent : CeEvent()
