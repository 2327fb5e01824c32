/*
 * Forwards fetch resource state events to a PelteLioFragment, asking it to fetch the status of the
 * resource named by the event's hash. Acceptance is by event type alone, so an accepted event can
 * still do nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.obnevio.peltelio.note.PelteLioFragment
import org.json.JSONException

class FetchResourceStateHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is FetchResourceStateEvent
    /**
     * The declaration lets a JSONException propagate to callers. Fragments other than
     * PelteLioFragment are ignored.
     */
    @Throws(JSONException::class)
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is FetchResourceStateEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).fetchResourceStatus(ceEvent.hash)
        }
    }
}
