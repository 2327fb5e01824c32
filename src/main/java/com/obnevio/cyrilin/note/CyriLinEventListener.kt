package com.obnevio.cyrilin.note

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CyriLinSetPageEvent
import com.evernote.android.ce.event.CyriLinShareEvent
import com.obnevio.note.composer.richtext.ce.event.CeEventHandler
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * The editor's marker events: kind 0 handles CyriLinSetPageEvent (the page number dialog); every
 * other value handles CyriLinShareEvent (the share from the editor). Both only in a PelteLioFragment.
 */
class CyriLinEventListener(@JvmField val kind: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = when (kind) {
        0 -> ceEvent is CyriLinSetPageEvent
        else -> ceEvent is CyriLinShareEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment as? PelteLioFragment ?: return
        when {
            kind == 0 && ceEvent is CyriLinSetPageEvent -> fragment.showPageNumberDialog(ceEvent)
            kind != 0 && ceEvent is CyriLinShareEvent -> fragment.handleCyriLinShare(ceEvent)
        }
    }
}
