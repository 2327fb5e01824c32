/*
 * Forwards the media-page-ready event to an AIMediaNoteFragment through onMediaPageReady; when the
 * context holds any other fragment type, the event is dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MediaPageReady
import com.obnevio.peltelio.note.AIMediaNoteFragment

class MediaPageReadyHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is MediaPageReady
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is MediaPageReady && context.fragment is AIMediaNoteFragment) {
            (context.fragment as AIMediaNoteFragment).onMediaPageReady()
        }
    }
}
