/*
 * Plain class rather than data class, so equality is by identity; speakerName may be null.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class RenameSpeaker(
    val speakerId: Int,
    val speakerName: String?,
) : CeEvent()
