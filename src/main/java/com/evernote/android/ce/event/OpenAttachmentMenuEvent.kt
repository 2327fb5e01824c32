/*
 * Attachment event where state, canAddThread and threadList are nullable and the other fields are
 * required; only url can be reassigned.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenAttachmentMenuEvent(
  val pos: Int,
  val mime: String,
  val hash: String,
  val state: String?,
  var url: String,
  val filename: String,
  val reference: String,
  val canAddThread: Boolean?,
  val threadList: List<String>?
): CeEvent()
