/*
 * Event type with no properties, serialized by Moshi as an empty JSON object.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class FocusTitleInputEvent : CeEvent()
