package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.R
import com.obnevio.peltelio.views.BlockFormatDialog
import app.notes.NoteBlockType

/**
 * Menu option labelled R.string.switch_style: for a block menu it opens the block format dialog,
 * which converts the block at the event's position to the style picked there.
 */
object SwitchStyleItem : MenuOption(
    R.string.switch_style,
    { fragment, dispatcher, event, _ ->
        if (event is ShowBlockMenuEvent) {
            BlockFormatDialog(fragment?.context, dispatcher, event.pos, NoteBlockType.fromType(event.blockType)).show()
        }
    }
) {
    /** The menus list this single option as SwitchStyleItem.SWITCH_STYLE. */
    val SWITCH_STYLE: SwitchStyleItem
        get() = this
}
