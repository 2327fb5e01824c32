/*
 * Opens the math block editor for a block menu event, after sending a tracking label for every
 * event type.
 */
package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.views.InsertLatexDialog

object EditBlockAction : MenuOption(
    R.string.edit,
    EditBlockHandler
) {
    private object EditBlockHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            track?.invoke("associatednotes_bottom_cancel")
            if (event is ShowBlockMenuEvent) {
                // The position goes into InsertLatexDialog's shared static field before the
                // dispatcher call, and it is stored even when dispatcher is null. Anything that
                // reads currentBlockId afterwards sees this block's position.
                InsertLatexDialog.currentBlockId = event.pos
                dispatcher?.editMathBlock(event.pos)
            }
        }
    }
}
