/*
 * Lets the dispatcher claim OpenTaskEvent: accepts returns true only for that class, and handle
 * reads nothing from the context.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenTaskEvent

class OpenTaskHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is OpenTaskEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val isOpenTaskEvent = ceEvent is OpenTaskEvent
    }
}
