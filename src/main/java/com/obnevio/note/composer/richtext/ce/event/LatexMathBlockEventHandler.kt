/*
 * Opens the LaTeX dialog in update mode with the event's LaTeX source, only when the host is a
 * PelteLioFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LatexMathBlockEvent
import com.obnevio.peltelio.latex.LatexCommand
import com.obnevio.peltelio.note.LatexDialogRunnable
import com.obnevio.peltelio.note.PelteLioFragment

class LatexMathBlockEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is LatexMathBlockEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is LatexMathBlockEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).apply {
                // The dialog is started with runOnUiThread, so it runs on the UI thread wherever
                // handle is called; requireActivity throws if the fragment is not attached.
                requireActivity().runOnUiThread(
                    LatexDialogRunnable(
                        this, LatexCommand.UPDATE, ceEvent.latex
                    )
                )
            }
        }
    }
}
