/*
 * Shows the MAU banner for an OpenMauBanner event by posting notifyShowMauBanner to the UI thread
 * of the fragment's activity. The event is dropped when the fragment is not a PelteLioFragment or
 * its mActivity is null.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenMauBanner
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.notifyShowMauBanner

class OpenMauBannerHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean =
        ceEvent is OpenMauBanner

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is OpenMauBanner || context.fragment !is PelteLioFragment) {
            return
        }
        val activity = context.fragment!!.mActivity as EvernoteFragmentActivity? ?: return
        activity.runOnUiThread { (context.fragment as PelteLioFragment).notifyShowMauBanner(ceEvent) }
    }
}
