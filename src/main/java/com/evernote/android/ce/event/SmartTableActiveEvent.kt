/*
 * Event carrying a table node position and a statisticState flag.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmartTableActiveEvent(val pos: Int, val statisticState: Boolean) : CeEvent()
