/*
 * Opens the mind map block menu on a PelteLioFragment. Before showing it, the handler sets the
 * shared enabled flags of the add-comment and view-comment items from the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction

class MindMapBlockMenuHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is MindMapBlockMenuEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is MindMapBlockMenuEvent || context.fragment !is PelteLioFragment) return
        // A null canAddThread disables adding a comment.
        CommentAddItem.isEnabled = ceEvent.canAddThread ?: false
        // Viewing is enabled only for a non-null, non-empty thread list, so an empty list disables
        // it.
        CommentViewAction.isEnabled = !ceEvent.threadList.isNullOrEmpty()
        (context.fragment as PelteLioFragment).showMenuOptions(
            BlockMenuType.MIND_MAP_BLOCK_MENU,
            ceEvent
        )
    }
}
