/*
 * Opens the LaTeX insert dialog in editor mode for the given command and text, using the
 * fragment's dispatcher and a TrackEditorBlockCallback. Nothing happens once the fragment has no
 * context, and the dismiss listener is attached only after show.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.latex.LatexCommand
import com.obnevio.peltelio.views.InsertLatexDialog

class LatexDialogRunnable(
    private val fragment: PelteLioFragment,
    private val latex: LatexCommand,
    private val text: String
) : Runnable {
    override fun run() {
        fragment.context?.let {
            val insertLatexDialog = InsertLatexDialog(
                it, fragment.commandDispatcher,
                TrackEditorBlockCallback(fragment)
            )
            insertLatexDialog.setEditorMode(latex, text)
            insertLatexDialog.show()
            // PelteLioDismissListener handles the fragment's response when the dialog closes.
            insertLatexDialog.setOnDismissListener(PelteLioDismissListener(fragment))
        }
    }
}
