/*
 * Event describing a parsed file by hash, size, MIME type, URL and name, all optional.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class AIParseEvent(
    val hash: String?,
    val filesize: Long?,
    val mime: String?,
    val url: String?,
    val filename: String?
) : CeEvent(), Serializable
