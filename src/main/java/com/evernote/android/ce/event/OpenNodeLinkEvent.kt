/*
 * A kept data-class event with a required type and url and a nullable title; only url can be
 * reassigned.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OpenNodeLinkEvent(
  val type: String,
  val title: String?,
  var url: String
) : CeEvent()
