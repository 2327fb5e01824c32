/*
 * Event reporting a denied action with a read-only flag and a version.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionDeniedCeEvent(
    val readOnly: Boolean,
    val version: String
) : CeEvent()
