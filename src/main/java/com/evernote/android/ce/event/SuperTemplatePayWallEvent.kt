/*
 * Data-class event holding three non-null strings: offer, serviceLevel and from.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperTemplatePayWallEvent(val offer: String, val serviceLevel: String, val from: String) : CeEvent()
