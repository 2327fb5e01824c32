package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowNoteDirEvent
import com.obnevio.peltelio.note.PelteLioFragment

class ShowNoteDirEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ShowNoteDirEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // Opens the note menu only for a PelteLioFragment. Other or null fragments ignore the
        // event.
        if (ceEvent is ShowNoteDirEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).showNoteMenu()
        }
    }
}
