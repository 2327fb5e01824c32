/*
 * Event with a module name, an isEmpty flag and a version string, all required.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentChangedCeEvent(
    val module: String,

    val isEmpty: Boolean,

    val version: String,
) : CeEvent()
