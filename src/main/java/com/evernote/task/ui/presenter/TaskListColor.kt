/*
 * Holds four color resource ids for a task list. The main color is resolved through the app
 * context on every read and can be packed into an RGB integer.
 */
package com.evernote.task.ui.presenter

import androidx.core.content.ContextCompat
import com.evernote.Evernote

data class TaskListColor(
    private val mainColorRes: Int,
    private val fillColorRes: Int,
    private val strokeColorRes: Int,
    private val textColorRes: Int,
) {
    val mainColor: Int
        get() {
            return ContextCompat.getColor(Evernote.getAppContext(), mainColorRes)
        }

    fun getFillColorRes(): Int {
        return fillColorRes
    }

    fun getStrokeColorRes(): Int {
        return strokeColorRes
    }

    fun getTextColorRes(): Int {
        return textColorRes
    }

    // Packs the main color's three components into a single 0xRRGGBB value.
    fun getMainColorRgb(): Int {
        val rgb = with(TaskListColors) { mainColor.splitRgb() }
        // For example, components 0x12, 0x34 and 0x56 give 0x120000 or 0x3400 or 0x56 = 0x123456,
        // with no alpha byte.
        return (rgb[0] shl 16) or (rgb[1] shl 8) or rgb[2]
    }

}
