/*
 * accepts claims SelectTimeEvent by a plain type check, so the router's scan stops at this handler
 * for that event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SelectTimeEvent

/**
 * 暂时无实现
 */
class SelectTimeEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is SelectTimeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is SelectTimeEvent) {
            TODO("Not yet implemented")
        }
    }
}
