/*
 * Runnable that replaces any open link menu with a new one for the given link event. It posts a
 * dismiss of the old menu to the main thread, then builds a fresh menu. The new menu is stored as
 * the shared menu, given the event, and shown.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.MiscUtils
import logging3.Timber as Logger

class ShowLinkMenuTask(
    private val fragment: CeNoteFragment,
    private val composer: RichTextComposerCe,
    private val event: OpenNodeLinkEvent
) : Runnable {
    override fun run() {
        kotlin.runCatching {
            MiscUtils.runOnMainThread {
                LinkMenuManager.dismissShowingLinkMenu()
            }
            // A detached fragment has no context, so no menu is built. Any other failure is caught
            // and logged unless the app is offline.
            if (fragment.context != null) {
                LinkMenuManager.dialog = LinkMenuManager.LinkClickMenu(fragment, composer)
                LinkMenuManager.dialog?.apply {
                    setEvent(event)
                    show()
                }
            }
        }.onFailure {
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "mind map log :showLinkClickMenu error")
                }
            }
        }
    }
}
