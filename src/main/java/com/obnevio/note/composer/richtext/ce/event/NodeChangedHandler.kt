/*
 * Passes node changed events to the attached fragment when it is a MindMapFragment or a
 * MindMapBlockEditorFragment. Any other fragment, or none, ignores the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.NodeChangedEvent
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment

class NodeChangedHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is NodeChangedEvent
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment
        if (fragment is MindMapFragment) {
            // The cast relies on accepts having admitted only NodeChangedEvent.
            fragment.onNodeChanged(ceEvent as NodeChangedEvent)
        } else if (fragment is MindMapBlockEditorFragment) {
            fragment.onNodeChanged(ceEvent as NodeChangedEvent)
        }
    }
}
