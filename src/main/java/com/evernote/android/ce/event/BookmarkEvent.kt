/*
 * Bookmark event with url, type and position; canAddThread and threadList may be null or absent in
 * the JSON.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkEvent(
    val url: String,
    val type: String,
    val pos: Int,
    val canAddThread: Boolean?,
    val threadList: List<String>?,
) : CeEvent()
