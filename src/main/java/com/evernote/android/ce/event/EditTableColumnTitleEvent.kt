/*
 * Carries pos, column index, current name, four mutable style flags and fontsize for a column
 * title edit. forecolor, highlight, textalign and backgroundcolor default to empty strings.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditTableColumnTitleEvent(
        val pos: Int,
        val column: Int,
        val currentName: String,
        var bold: Boolean,
        var italic: Boolean,
        var underline: Boolean,
        var strike: Boolean,
        val fontsize: Int,
        val forecolor: String = "",
        val highlight: String = "",
        val textalign: String = "",
        val backgroundcolor: String = ""
) : CeEvent()
