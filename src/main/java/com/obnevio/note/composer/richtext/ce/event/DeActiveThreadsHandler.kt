/*
 * Reacts to a thread-deactivation event by posting a DeferredAction, built from the handler
 * context and the number 2, onto the PelteLioFragment's view.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DeActiveThreadsEvent
import com.obnevio.cyrilin.camera.DeferredAction
import com.obnevio.peltelio.note.PelteLioFragment

class DeActiveThreadsHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is DeActiveThreadsEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is DeActiveThreadsEvent && context.fragment is PelteLioFragment) {
            val scheduler = (context.fragment as PelteLioFragment).view
            // When view is null nothing is posted; otherwise the action is queued and runs later,
            // not inside this call.
            scheduler?.post(DeferredAction(context,2))
        }
    }
}
