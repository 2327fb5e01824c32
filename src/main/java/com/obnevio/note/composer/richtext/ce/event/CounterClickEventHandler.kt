/*
 * Opens the word-count dialog and logs a "char_count_click" note event when a counter-click editor
 * event arrives.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CounterClickedEvent

class CounterClickEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CounterClickedEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // With no fragment in the context both safe calls skip, so the event is dropped silently.
        context.fragment?.showWordCountDialog()
        context.fragment?.trackNoteEvent("char_count_click", " ")
    }
}
