package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FocusTitleInputEvent
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.TitleViewUpdateRunnable

class FocusTitleInputHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is FocusTitleInputEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is FocusTitleInputEvent) {
            return
        }
        // Only a PelteLioFragment with a non-null title view is updated. requireActivity() throws
        // if the fragment is not attached to an activity.
        context.fragment?.takeIf { it is PelteLioFragment }?.let {
            if ((it as PelteLioFragment).noteDetailTitleView != null) {
                it.requireActivity().runOnUiThread(TitleViewUpdateRunnable(it))
            }
        }
    }
}
