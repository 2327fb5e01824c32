/*
 * Forwards a speaker-rename event from the editor to an AIMediaNoteFragment. The event is ignored
 * when the current fragment is any other class or null.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.RenameSpeaker
import com.obnevio.peltelio.note.AIMediaNoteFragment

class RenameSpeakerHandler:CeEventHandler{
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is RenameSpeaker
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is RenameSpeaker && context.fragment is AIMediaNoteFragment) {
            // The event is passed whole, so the fragment reads the rename details itself.
            context.fragment.renameSpeaker(ceEvent)
        }
    }
}
