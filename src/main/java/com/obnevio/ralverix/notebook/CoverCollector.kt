/*
 * Collects the first column of each cursor row, as an int, into activeCovers.
 */
package com.obnevio.ralverix.notebook

import android.database.Cursor

internal class CoverCollector(private val activeCovers: ArrayList<Int>) : (Cursor) -> Unit {
    override fun invoke(it: Cursor) {
        activeCovers.add(it.getInt(0))
    }
}
