package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.obnevio.peltelio.note.PelteLioFragment

class CopyEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CopyEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // A copy event only clears the command state, and only in a PelteLioFragment.
        if (ceEvent is CopyEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).clearCommandState()
        }
    }
}
