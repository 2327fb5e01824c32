/*
 * Forwards each CommentChangeEvent to the page's onCommentChanged; with no fragment in the context
 * the event is dropped.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CommentChangeEvent

class CommentChangeEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CommentChangeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val noteFragment = context.fragment
        noteFragment?.onCommentChanged()
    }
}
