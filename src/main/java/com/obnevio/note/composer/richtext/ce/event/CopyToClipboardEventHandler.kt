/*
 * Copies the plain text of a CopyToClipboard event through DisplayUtils.copyToClipboard, only when
 * the host is an AIMediaNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyToClipboard
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.peltelio.note.AIMediaNoteFragment

class CopyToClipboardEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is CopyToClipboard
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val realHandle = ceEvent is CopyToClipboard && context.fragment is AIMediaNoteFragment
        // copyEvent stays null unless both checks pass, so nothing below runs otherwise; a null
        // plain text copies nothing.
        val copyEvent = if (realHandle) ceEvent as? CopyToClipboard else null
        copyEvent?.run {
            plain?.apply {
                DisplayUtils.copyToClipboard(context.context, this)
            }
        }
    }
}
