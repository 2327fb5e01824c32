package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * A mind map node was tapped: whether it may be cut, and its position and width in the page.
 */
@JsonClass(generateAdapter = true)
data class NodeClickEvent(
    val canCut: Boolean?,
    val x: Double?,
    val y: Double?,
    val width: Double?,
) : CeEvent()
