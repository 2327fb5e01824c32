package com.obnevio.note.codeblock

import com.evernote.android.ce.event.CodeBlockConvertItemModel

/** Applies the chosen block type once the editor reports success (a positive result). */
class BlockTypeSelectListener internal constructor(
    private val dialog: CodeBlockStyleSwitchDialog,
    private val model: CodeBlockConvertItemModel,
    private val searchText: String,
) : (Any) -> Unit {

    override fun invoke(res: Any) {
        // A non-positive result leaves state, label and list unchanged.
        if ((res as Number).toInt() <= 0) return
        dialog.getEvent().state?.blockType = model

        dialog.getOnItemSelected()?.invoke(model.getLabel())

        dialog.getAdapter().filter(searchText)
        // Re-applies the same search and redraws every row so the new selection shows.
        dialog.getAdapter().notifyItemRangeChanged(0, dialog.getAdapter().itemCount)

        dialog.launchLoad()
    }
}
