/*
 * A data-class CeEvent holding one required guid string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenTaskEvent(
  val guid: String
): CeEvent()
