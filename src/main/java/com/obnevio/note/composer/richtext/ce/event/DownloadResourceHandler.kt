package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.obnevio.peltelio.note.PelteLioFragment

class DownloadResourceHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is DownloadResourceEvent
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // The event is accepted for any fragment, but only a PelteLioFragment acts on it.
        if (ceEvent is DownloadResourceEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).downloadResource(ceEvent.hash)
        }
    }
}
