/*
 * Runnable that passes its stored event, cast to an action notification request, to the context's
 * notification pipeline when run.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

class ActionNotificationTask(
    private val context: EventHandlerContext,
    private val event: CeEvent
) : Runnable {
    override fun run() {
        context.notificationPipeline?.showRequest(event as ActionNotificationRequest)
    }
}
