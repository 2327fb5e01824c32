/*
 * Moshi-serializable CeEvent with required pos, outlineModeEnabled, version and rect, plus
 * nullable enml, hash, canAddThread and threadList.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class MindMapBlockMenuEvent constructor(
    val pos: Int,
    val outlineModeEnabled: Boolean,
    val enml: String?,
    val hash: String?,
    val version: String,
    val rect: MindMapBlockRectInfo,
    val canAddThread: Boolean?,
    val threadList: List<String>?
) : CeEvent()
