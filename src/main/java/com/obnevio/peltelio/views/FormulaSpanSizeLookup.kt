/*
 * Gives each formula grid item its width: view type 2 takes one cell, and any other type fills the
 * whole row.
 */
package com.obnevio.peltelio.views

import androidx.recyclerview.widget.GridLayoutManager

class FormulaSpanSizeLookup(private val dialog: InsertLatexDialog,
                            private val layoutManager: GridLayoutManager) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val col = dialog.getFormulaColumnCount()
        // Resyncs the span count before each answer, so a changed column count takes effect.
        if (col != layoutManager.spanCount) {
            layoutManager.spanCount = col
        }
        return if (dialog.adapterFormula.getItemViewType(position) == 2) {
            1
        } else {
            layoutManager.spanCount
        }
    }

}
