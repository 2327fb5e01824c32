/*
 * Handles the editor's numeric reply to a block-type switch and then updates the dialog's stored
 * type, selection callback, list and load, in that order.
 */
package com.obnevio.note.codeblock

import com.evernote.android.ce.event.CodeBlockConvertItemModel

/** Applies the chosen block type once the editor reports success (a positive result). */
class BlockTypeSelectListener internal constructor(
    private val dialog: CodeBlockStyleSwitchDialog,
    private val model: CodeBlockConvertItemModel,
    private val searchText: String,
) : (Any) -> Unit {

    override fun invoke(res: Any) {
        // A zero or negative result leaves the dialog untouched, and a non-numeric result throws
        // ClassCastException at this cast.
        if ((res as Number).toInt() <= 0) return
        dialog.event.state?.blockType = model

        dialog.onItemSelected.invoke(model.label)

        dialog.adapter.filter(searchText)
        dialog.adapter.notifyItemRangeChanged(0, dialog.adapter.itemCount)

        dialog.launchLoad()
    }
}
