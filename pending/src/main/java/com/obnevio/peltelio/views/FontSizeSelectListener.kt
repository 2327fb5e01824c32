/*
 * Reacts to a pick in the font size list. It checks only the chosen item, refreshes the adapter,
 * then applies that size through the dispatcher according to the view's mode.
 */
package com.obnevio.peltelio.views

import app.notes.NoteCategory

private class FontSizeSelectListener(private val fontSizeView: FontSizeView) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        for (sizeItem in fontSizeView.sizeItems) {
            sizeItem.isChecked = false
        }
        fontSizeView.sizeItems[position].isChecked = true
        fontSizeView.sizeAdapter?.notifyDataSetChanged()

        // Super notes take the size as text. Smart tables take it raw, and only when a column
        // title event supplies the position and column. Other modes send nothing.
        if (fontSizeView.mode == NoteCategory.SUPER_NOTE) {
            fontSizeView.dispatcherProvider?.dispatcher?.setFontSize(fontSizeView.sizeItems[position].fontSize.toString())
        } else if (fontSizeView.mode == NoteCategory.SMART_TABLE && fontSizeView.columnTitleEvent != null) {
            fontSizeView.dispatcherProvider?.dispatcher?.setSmartTableColumnFontSize(fontSizeView.columnTitleEvent?.pos!!, fontSizeView.columnTitleEvent?.column!!, fontSizeView.sizeItems[position].fontSize)
        }
    }
}
