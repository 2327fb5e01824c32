/*
 * Handles media-play-start events from the editor by writing a log line, but only when the hosting
 * fragment is an AIMediaNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartMediaPlay
import app.lanlevel.MediaHelper
import com.obnevio.peltelio.note.AIMediaNoteFragment

class StartMediaPlayEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is StartMediaPlay
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment
        // Any other event class or fragment type falls through with no effect.
        if (ceEvent is StartMediaPlay && fragment is AIMediaNoteFragment) {
            MediaHelper.logInfo("handleStartMediaPlay")
        }
    }
}
