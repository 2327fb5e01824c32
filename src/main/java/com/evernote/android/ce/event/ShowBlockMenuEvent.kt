/*
 * Event with a block type and position, plus an optional thread flag and thread list.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ShowBlockMenuEvent(
    val blockType: String,
    val pos: Int,
    val canAddThread: Boolean?,
    val threadList: List<String>?
) : CeEvent()
