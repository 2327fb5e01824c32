/*
 * Moshi-serializable CeEvent holding only a nullable type string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MINDMAPClickEvent(
    val type: String?
) : CeEvent()
