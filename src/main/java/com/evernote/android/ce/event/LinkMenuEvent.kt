/*
 * Moshi-serializable CeEvent carrying a required href with nullable thread flag and list.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkMenuEvent(
    val href: String,
    val canAddThread: Boolean?,
    val threadList: List<String>?
) : CeEvent()
