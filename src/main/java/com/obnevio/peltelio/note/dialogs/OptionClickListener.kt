/*
 * Runs the picked option's action with the fragment, dispatcher, event and callback it was built
 * with, then cancels the dialog.
 */
package com.obnevio.peltelio.note.dialogs

import android.content.DialogInterface
import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

class OptionClickListener(
    private val options: List<MenuOption>,
    private val fragment: PelteLioFragment,
    private val dispatcher: CeCommandDispatcher?,
    private val event: CeEvent?,
    private val callback: ((String) -> Unit)?
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // A tap on a disabled option does nothing and leaves the dialog open; i must be a valid
        // index into options.
        if (options[i].isEnabled) {
            options[i].onClick.invoke(fragment, dispatcher, event, callback)
            di.cancel()
        }
    }
}
