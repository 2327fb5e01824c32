/*
 * Seven nullable layout values: the auto and manual widths are Ints, and the line and paragraph
 * spacings are Strings.
 */
package com.obnevio.noteLayout

import androidx.annotation.Keep

@Keep
data class NoteLayoutSettings(val autoTitleWordSize: Int?, val autoLineSpace: String?, val autoParagraphSpace: String?, val autoLayoutWidth: Int?, val lineSpace: String?, val paragraphSpace: String?, val layoutWidth: Int?)
