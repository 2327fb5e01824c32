/*
 * On a PelteLioFragment page this event turns the smart-table mask off; on any other page, or for
 * any other event type, handle does nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * 编辑器隐藏遮挡层
 */
class HideFullscreenBackgroundEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is HideFullscreenBackgroundEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment
        if (ceEvent is HideFullscreenBackgroundEvent && fragment is PelteLioFragment) {
            fragment.setSmartTableMaskVisible(false)
        }
    }
}
