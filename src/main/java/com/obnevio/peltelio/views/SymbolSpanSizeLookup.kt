/*
 * Keeps the symbol grid's span count equal to the dialog's symbol column count and gives every
 * item a single cell.
 */
package com.obnevio.peltelio.views

import androidx.recyclerview.widget.GridLayoutManager

class SymbolSpanSizeLookup(private val dialog: InsertLatexDialog,
                           private val layoutManager: GridLayoutManager) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val col = dialog.getSymbolColumnCount()
        if (col != layoutManager.spanCount) {
            layoutManager.spanCount = col
        }
        return 1
    }

}
