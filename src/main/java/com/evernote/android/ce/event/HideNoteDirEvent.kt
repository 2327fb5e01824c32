/*
 * Event carrying no data, kept by @Keep and serialized through a Moshi adapter.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class HideNoteDirEvent : CeEvent()
