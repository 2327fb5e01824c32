package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * The margins (in dp) the media page leaves around its content: the top one clears the composer
 * header.
 */
@Keep
data class MNMarginData(
    var top: Int = 0,
    var left: Int = 0,
    var right: Int = 0
)
