/*
 * Event carrying a mutable list of Font entries, mapped to JSON by Moshi.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class FontsInfo(
        val fonts: MutableList<Font>
): CeEvent()
