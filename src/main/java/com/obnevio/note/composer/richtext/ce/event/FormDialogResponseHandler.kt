/*
 * Turns a FormDialogResponse into a message with the event parser and hands it to the command
 * dispatcher to resolve the form dialog; a missing parser or a null or empty message sends
 * nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse

class FormDialogResponseHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is FormDialogResponse

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is FormDialogResponse) {
            return
        }

        val response = context.eventParser?.toMessage(ceEvent)
        if (response.isNullOrEmpty()) {
            return
        }

        context.commandDispatcher?.resolveFormDialog(response)
    }
}
