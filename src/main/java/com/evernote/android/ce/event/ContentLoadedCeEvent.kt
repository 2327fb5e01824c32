/*
 * Event carrying a required module name and version string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentLoadedCeEvent(
    val module: String,

    val version: String,
) : CeEvent()
