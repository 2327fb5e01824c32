/*
 * Data event whose four fields are all nullable, so its JSON may omit any.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ApplyRteDoneEvent(
    val applyRteSuccess: Boolean?,
    val message: String?,
    val yDocLocal: String?,
    val yDocRemote: String?,
) : CeEvent()
