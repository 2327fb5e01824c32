/*
 * Event carrying the id of a changed node, possibly null.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class NodeChangedEvent(
        val id: String?
) : CeEvent()
