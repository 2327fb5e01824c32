/*
 * Handles a link tap for any NewNoteFragment host. It sets the comment menu flags from the event,
 * then lets the fragment handle the href. If the fragment does not handle it, a PelteLioFragment
 * host shows the related-note menu.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.ui.NewNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction

class LinkMenuEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is LinkMenuEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is LinkMenuEvent && context.fragment is NewNoteFragment<*>) {
            // The flags are set before link handling, so they are updated even when handleNoteLink
            // takes the link; a null value counts as false.
            CommentAddItem.COMMENT_ADD.isEnabled = ceEvent.canAddThread ?: false
            CommentViewAction.isEnabled = ceEvent.threadList?.isNotEmpty() ?: false
            // A false return means the fragment did not handle the href.
            if (!(context.fragment as NewNoteFragment<*>).handleNoteLink(ceEvent.href)) {
                if (context.fragment is PelteLioFragment) {
                    (context.fragment as PelteLioFragment).showMenuOptions(BlockMenuType.RELATED_NOTE, ceEvent)
                }
            }
        }
    }
}
