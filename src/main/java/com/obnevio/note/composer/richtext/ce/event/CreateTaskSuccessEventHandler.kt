/*
 * Turns a successful task-creation event from the editor into a reminder task tied to the current
 * note, using the event's guid, title and timestamp plus the fragment's account, note guid and
 * note title.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CreateTaskSuccessEvent
import com.evernote.task.model.Task
import com.evernote.task.thirdparty.TaskPaywallChecker
import com.obnevio.peltelio.note.PelteLioFragment

class CreateTaskSuccessEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CreateTaskSuccessEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment
        // Only a PelteLioFragment provides the account and note guids the reminder needs, so
        // other fragments drop the event.
        if (ceEvent is CreateTaskSuccessEvent && fragment is PelteLioFragment) {
            // Any error is replaced by an empty built task, so the bare subscribe() never receives
            // a failure; the emitted task is discarded.
            TaskPaywallChecker.createReminderTask(context.context, fragment.mActivity, fragment.account,
                ceEvent.guid, ceEvent.title,
                ceEvent.timeStamp, fragment.getNoteGuid(),
                fragment.getNoteTitle()
            )
                .onErrorReturnItem(Task.newTask().build())
                .subscribe()
        }
    }
}
