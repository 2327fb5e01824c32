package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideNoteDirEvent
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * 编辑器隐藏目录鸟瞰图
 */
class HideNoteDirEventHandler: CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is HideNoteDirEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        val fragment = context.fragment
        // On a PelteLioFragment, this event closes the note directory menu (the pair of
        // ShowNoteDirEventHandler's showNoteMenu). Other pages ignore it.
        if (ceEvent is HideNoteDirEvent && fragment is PelteLioFragment) {
            fragment.dismissNoteMenu()
        }
    }
}
