/*
 * Event carrying a required guid string and an optional page number string.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class CyriLinSetPageEvent(
    val pageNum: String?,
    val guid: String
) : CeEvent()
