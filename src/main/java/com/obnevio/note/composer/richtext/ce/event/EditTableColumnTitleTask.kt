package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.peltelio.note.PelteLioFragment

class EditTableColumnTitleTask(
    private val context: EventHandlerContext,
    private val event: CeEvent
) : Runnable {
    /**
     * Both casts are unchecked and throw ClassCastException unless the fragment is a
     * PelteLioFragment and the event matches.
     */
    override fun run() {
        (context.fragment as PelteLioFragment).showTableColumnTitleDialog(event as EditTableColumnTitleEvent)
    }
}
