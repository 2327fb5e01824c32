/*
 * Passes each toolbar status event to the view model. When the event marks the toolbar hidden, it
 * first dismisses any node menu and link menu on the main thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.util.MiscUtils
import com.obnevio.mindmap.link.LinkMenuManager
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController

class ToolbarStatusHandler(private val host: MindMapFragment) : (MindMapToolbarStatusEvent) -> Unit {

    override fun invoke(event: MindMapToolbarStatusEvent) {
        // Only an explicit true counts, so null is treated like false.
        if (event.hidden == true) {
            MiscUtils.runOnMainThread {
                MindMapNodeClickMenuController.dismissNodeMenu()
            }
            MiscUtils.runOnMainThread {
                LinkMenuManager.dismissShowingLinkMenu()
            }
        }

        host.viewModel.postToolbarStatus(event)
    }
}
