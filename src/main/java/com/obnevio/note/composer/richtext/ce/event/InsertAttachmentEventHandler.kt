package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.obnevio.peltelio.note.PelteLioFragment

class InsertAttachmentEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is InsertAttachmentEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // Only a PelteLioFragment can attach files. Any other or null fragment ignores the event.
        if (ceEvent is InsertAttachmentEvent && context.fragment is PelteLioFragment) {
            (context.fragment as PelteLioFragment).attachFile()
        }
    }
}
