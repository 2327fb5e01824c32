/*
 * Moshi-serializable CeEvent holding four required Int fields: width, height, left and top.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class MindMapBlockRectInfo constructor(
    val width: Int,
    val height: Int,
    val left: Int,
    val top: Int
) : CeEvent()
