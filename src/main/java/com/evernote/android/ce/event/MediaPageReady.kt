package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Event indicating that a media page is ready.
 */
@JsonClass(generateAdapter = true)
@Keep
class MediaPageReady : CeEvent()
