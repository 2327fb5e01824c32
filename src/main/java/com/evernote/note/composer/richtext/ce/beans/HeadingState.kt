/*
 * Moshi's generated adapter maps a mutable, nullable note guid and a nullable list of folded
 * strings.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class HeadingState(var noteGuid: String?, val folded: List<String>?)
