package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.R

/**
 * Menu option labelled R.string.unlink_related_note: on a link menu it removes the link from the
 * text, so the related note is no longer linked.
 */
object UnlinkRelatedNoteItem : MenuOption(
    R.string.unlink_related_note,
    { _, dispatcher, event, _ ->
        if (event is LinkMenuEvent) {
            dispatcher?.unLink()
        }
    }
) {
    /** The menus list this single option as UnlinkRelatedNoteItem.UNLINK_RELATED_NOTE. */
    val UNLINK_RELATED_NOTE: UnlinkRelatedNoteItem
        get() = this
}
