/*
 * Event for an icon click: an icon string plus its IconPosition.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NodeIconClickEvent(
  val icon: String,
  val pos: IconPosition
): CeEvent()
