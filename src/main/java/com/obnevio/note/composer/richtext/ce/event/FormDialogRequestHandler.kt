/*
 * Opens FormDialogRequestActivity for a FormDialogRequest, passing the whole event as the
 * EXTRA_FORM_DIALOG_REQUEST extra. The activity is started from the fragment for a result with
 * request code 928, so the result comes back to that fragment; with no fragment nothing is
 * launched.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Intent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity

class FormDialogRequestHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is FormDialogRequest

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is FormDialogRequest) {
            return
        }
        context.fragment?.let {
            val intent = Intent(context.context, FormDialogRequestActivity::class.java)
            intent.putExtra("EXTRA_FORM_DIALOG_REQUEST", ceEvent)
            it.startActivityForResult(intent, 928)
        }
    }
}
