/*
 * A kept CeEvent with two required strings, type and triggerType.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OpenMauBanner(
  val type: String,
  val triggerType: String
) : CeEvent()
