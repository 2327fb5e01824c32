/*
 * Hides or shows the editor of an AIMediaNoteFragment host on HideEditor and ShowEditor events;
 * other or null hosts ignore both events.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideEditor
import com.evernote.android.ce.event.ShowEditor
import com.obnevio.peltelio.note.AIMediaNoteFragment

class EditorVisibilityEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is HideEditor || ceEvent is ShowEditor
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // Reusing accepts keeps the two accepted event types listed in one place, so adding a type
        // there also lets it pass this check.
        if (accepts(ceEvent) && context.fragment is AIMediaNoteFragment) {
            when (ceEvent) {
                is HideEditor -> {
                    (context.fragment as AIMediaNoteFragment).hideEditor()
                }
                is ShowEditor -> {
                    (context.fragment as AIMediaNoteFragment).showEditor()
                }
                else -> {
                }
            }
        }
    }
}
