/*
 * Saves a mind map note's view mode for the account and note guid. It picks MIND when the event's
 * mode matches "mindmap" ignoring case, and OUTLINE otherwise.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.mindmap.saveMode

class MindMapModeChangedHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return false
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is MindMapModeChangedEvent) return
        // With no fragment or no note guid, nothing is saved.
        val noteGuid = context.fragment?.getNoteGuid() ?: return
        // E.g. "MindMap" gives MIND; "outline" or any other text gives OUTLINE.
        val mode = if ("mindmap".equals(ceEvent.mode, true)) {
            MindMapMode2.MIND
        } else {
            MindMapMode2.OUTLINE
        }
        saveMode(context.context!!, context.account, noteGuid, mode)
    }
}
