/*
 * Applies a theme command result. Only a positive result reports the choice, stores the model in
 * the event state, marks it in the adapter and starts the delayed close.
 */
package com.obnevio.note.codeblock

import com.evernote.android.ce.event.CodeBlockThemeItemModel

class ThemeSelectCallback(private val dialog: CodeBlockThemeDialog,
                          private val model: CodeBlockThemeItemModel) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val code = (result as Number).toInt()
        if (code <= 0) {
            return
        }
        // The listener receives the label, while the adapter selection uses the name.
        dialog.onThemeSelected?.invoke(model.label)
        dialog.event.state?.theme = model

        dialog.adapter.selectedName = model.name
        dialog.adapter.notifyItemRangeChanged(0, dialog.adapter.itemCount)

        dialog.closeDelay()
    }
}
