/*
 * Event type with no properties, which Moshi reads and writes as an empty JSON object.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class CyriLinExtractListEvent : CeEvent()
