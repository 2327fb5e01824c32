/*
 * Carries one boolean result, false by default, parcelable and JSON-readable.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ParseLatexInfoEvent(val result: Boolean = false) : LatexEvent(), Parcelable
