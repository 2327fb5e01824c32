/*
 * Handles editor cut events by resetting the command state of a PelteLioFragment; for any other
 * fragment the event is ignored.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.obnevio.peltelio.note.PelteLioFragment

class CutEventHandler : CeEventHandler {

    /**
     * accepts is a plain type check, so handle repeats it together with the fragment check.
     */
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CutEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // Cut events are ignored unless the fragment is a PelteLioFragment.
        if (ceEvent is CutEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).resetCommandState()
        }
    }
}
