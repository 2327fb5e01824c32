/*
 * Event giving an icon's x, y, width and height, any of which may be null.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class IconPosition(
        val x: Double?,
        val y: Double?,
        val width: Double?,
        val height: Double?)
    : CeEvent()
