package com.evernote.ui

/**
 * Where a row of the notebook picker stands: its group, its child index (-1 for the group row
 * itself) and its flat adapter position.
 */
internal data class ScrollPosition(val group: Int, val child: Int, val flatPos: Int) {
    companion object {
        @JvmField
        val EMPTY = ScrollPosition(-1, -1, -1)
    }
}
