/*
 * Starts media polishing on an AIMediaNoteFragment when a StartMediaPolish event arrives; when the
 * context holds any other fragment type, nothing happens.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartMediaPolish
import com.obnevio.peltelio.note.AIMediaNoteFragment

class MediaPolishHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is StartMediaPolish
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is StartMediaPolish&& context.fragment is AIMediaNoteFragment) {
            (context.fragment as AIMediaNoteFragment).startMediaPolish()
        }
    }
}
