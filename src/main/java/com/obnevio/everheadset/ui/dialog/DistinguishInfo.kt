/*
 * Holds the language and speaker options that DistinguishSpeakerDialog reads from its arguments
 * and returns to its listener; both translate fields default to null.
 */
package com.obnevio.everheadset.ui.dialog

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class DistinguishInfo(
    var name: String,
    var language: String,
    var isDistinguishSpeaker: Boolean,
    var speakerCount: Int,
    var label: String,
    var translateType: Int? = null,
    var translateLabel: String? = null
) : Parcelable
