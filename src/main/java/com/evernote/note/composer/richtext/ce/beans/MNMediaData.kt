/*
 * Immutable media description with ids, hash, size, class, url and title; every field has a
 * default, so it can be built with no arguments, and videoType defaults to 1.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

@Keep
data class MNMediaData(
        val id: String = "",
        val noteId: String = "",
        val hash: String = "",
        val filesize: Int = 0,
        val contentClass: String = "",
        val url: String = "",
        val title: String = "",
        val videoType: Int = 1
)
