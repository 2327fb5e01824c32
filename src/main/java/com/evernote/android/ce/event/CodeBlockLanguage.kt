/*
 * Immutable name and alias pair that is read and written as JSON.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeBlockLanguage(
    val name: String,
    val alias: String
)
