package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SmartTableActiveEvent
import com.obnevio.peltelio.note.PelteLioFragment

class SmartTableActiveEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is SmartTableActiveEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // Passes the table position and statistic state straight through. Hosts that are not a
        // PelteLioFragment ignore the event.
        if (ceEvent is SmartTableActiveEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).setStatus(ceEvent.pos, ceEvent.statisticState)
        }
    }
}
