/*
 * Event reporting whether an image export succeeded, together with a required result string.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ExportImageFinish(
    val success: Boolean,
    val result: String
) : CeEvent()
