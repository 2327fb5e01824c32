/*
 * Turns a bookmark event into the bookmark block menu on a PelteLioFragment. It first sets the
 * enabled flags of the add-comment and view-comment items, then opens the menu with the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction

class BookmarkHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is BookmarkEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is BookmarkEvent) {
            if (context.fragment is PelteLioFragment) {
                // A null canAddThread counts as false, so adding a comment is disabled unless the
                // event explicitly allows it.
                CommentAddItem.isEnabled =
                    ceEvent.canAddThread ?: false
                // Viewing is enabled only when threadList is non-null and has at least one entry;
                // the flags are set before showMenuOptions so the menu reads the new values.
                CommentViewAction.isEnabled =
                    ceEvent.threadList != null && ceEvent.threadList!!.isNotEmpty()
                (context.fragment as PelteLioFragment).showMenuOptions(BlockMenuType.BOOK_MARK, ceEvent)
            }
        }
    }
}
