/*
 * Serializable event with a required guid and book text, plus an optional page number, time and
 * user text.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class CyriLinShareEvent(
    val pageNum: String?,
    val guid: String,
    val time: String?,
    val bookText: String,
    val userText: String?
) : CeEvent(), Serializable
