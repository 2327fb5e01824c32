/*
 * Relays toolbar status to the view model. When the toolbar is reported hidden, it first queues
 * dismissal of the node menu and the link menu on the main thread.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.util.MiscUtils
import com.obnevio.mindmap.link.LinkMenuManager
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController

/*** ce有UI变化回调（toolbar展示、隐藏），在这里同步到VM里 */
internal class ToolbarStatusHandler(val fragment: MindMapBlockEditorFragment) : (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(status: MindMapToolbarStatusEvent) {
        // hidden is nullable, and only an explicit true dismisses the menus.
        if (status.hidden == true) {
            MiscUtils.runOnMainThread { MindMapNodeClickMenuController.dismissNodeMenu() }
            MiscUtils.runOnMainThread { LinkMenuManager.dismissShowingLinkMenu() }
        }

        fragment.viewModel.postToolbarStatus(status)
    }
}
