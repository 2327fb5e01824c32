/*
 * Event carrying one change payload of any JSON shape, possibly null.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class CommentChangeEvent(
    val change: Any?,
) : CeEvent()
