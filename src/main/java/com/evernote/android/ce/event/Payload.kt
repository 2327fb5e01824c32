/*
 * Pairs an execCommand string with a Value; both are required, and the class is parcelable and
 * JSON-mapped.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Payload(
    val execCommand: String,
    val value: Value,
) : Parcelable
