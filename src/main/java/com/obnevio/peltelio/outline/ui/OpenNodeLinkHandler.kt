/*
 * Opens a node's link by posting a ShowLinkMenuTask, built from the fragment, its composer and the
 * event, to the activity's UI thread.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.link.ShowLinkMenuTask

/** 打开link对应的链接 */
internal class OpenNodeLinkHandler(val fragment: MindMapBlockEditorFragment) : (OpenNodeLinkEvent) -> Unit {
    override fun invoke(event: OpenNodeLinkEvent) {
        // The cast throws if the composer is not a RichTextComposerCe.
        val richTextComposerCe = fragment.richTextComposer as RichTextComposerCe
        fragment.requireActivity().runOnUiThread(ShowLinkMenuTask(fragment,
                richTextComposerCe, event))
    }
}
