/*
 * Ignores link taps in read-only mode. When the fragment is visible it runs ShowLinkMenuTask on
 * the UI thread; otherwise it opens the link directly through LinkMenuManager. Both paths cast the
 * composer to RichTextComposerCe.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.link.LinkMenuManager
import com.obnevio.mindmap.link.ShowLinkMenuTask

class OpenNodeLinkHandler(private val host: MindMapFragment) : (OpenNodeLinkEvent) -> Unit {

    override fun invoke(event: OpenNodeLinkEvent) {
        if (host.isReadOnlyMode()) {
            return
        }

        if (host.isVisibleToUser()) {
            val composer = host.composer as RichTextComposerCe
            host.requireActivity().runOnUiThread(ShowLinkMenuTask(host, composer, event))
        } else {
            LinkMenuManager.openLink(
                host,
                event,
                host.composer as RichTextComposerCe
            )
        }
    }
}
