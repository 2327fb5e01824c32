/*
 * Fieldless marker event whose Moshi adapter reads and writes an empty object.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class AiClientDisabledEvent : CeEvent()
