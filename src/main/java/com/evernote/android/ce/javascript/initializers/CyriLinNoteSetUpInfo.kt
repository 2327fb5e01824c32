/*
 * Immutable note description with text fields and three status flags, all required.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CyriLinNoteSetUpInfo(
    val title: String,
    val author: String,
    val publishHouse: String,
    val publishTime: String,
    val img: String,
    val isShareNote: Boolean,
    val isShorthand: Boolean,
    val inRecycleBin: Boolean,
)
