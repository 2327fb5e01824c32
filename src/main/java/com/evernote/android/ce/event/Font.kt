/*
 * Holds a required fontGuid plus an optional URL, title and three nullable flags; Moshi maps it to
 * JSON and it is Java-Serializable.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
class Font(
        val fontGuid: String,
        val fontUrl: String?,
        var fontTitle: String?,
        var isPurchaseSeparately: Boolean?,
        var disabledState: Boolean?,
        var isFree: Boolean?
): Serializable
