/*
 * Starts media conversion when a StartMediaConvert event arrives and the host fragment is an
 * AIMediaNoteFragment; any other or null host leaves the event unhandled.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.StartMediaConvert
import com.obnevio.peltelio.note.AIMediaNoteFragment

class StartMediaConvertEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is StartMediaConvert
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is StartMediaConvert && context.fragment is AIMediaNoteFragment) {
            (context.fragment as AIMediaNoteFragment).startMediaConvert()
        }
    }
}
