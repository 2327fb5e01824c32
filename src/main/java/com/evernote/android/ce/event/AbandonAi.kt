/*
 * Event without fields; its JSON form is an empty object.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class AbandonAi : CeEvent()
