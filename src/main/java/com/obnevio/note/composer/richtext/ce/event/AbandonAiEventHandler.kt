/*
 * Handles an AbandonAi event by calling abandonAi on the host fragment. It does this only when the
 * host is an AIMediaNoteFragment; any other or null host ignores the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AbandonAi
import com.evernote.android.ce.event.CeEvent
import com.obnevio.peltelio.note.AIMediaNoteFragment

class AbandonAiEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is AbandonAi
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is AbandonAi && context.fragment is AIMediaNoteFragment) {
            (context.fragment as AIMediaNoteFragment).abandonAi()
        }
    }
}
