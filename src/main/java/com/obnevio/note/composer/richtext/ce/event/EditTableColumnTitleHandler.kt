/*
 * Shows the table column title dialog for a PelteLioFragment by posting a task to the main looper,
 * so the dialog opens on the main thread whatever thread delivers the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import android.os.Looper
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.peltelio.note.PelteLioFragment

class EditTableColumnTitleHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is EditTableColumnTitleEvent
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is EditTableColumnTitleEvent && context.fragment is PelteLioFragment) {
            // The type checks above are what the task's casts rely on when it runs.
            Handler(Looper.getMainLooper()).post(EditTableColumnTitleTask(context, ceEvent))
        }
    }
}
