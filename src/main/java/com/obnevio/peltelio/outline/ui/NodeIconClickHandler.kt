/*
 * Forwards each node icon click directly to the fragment's mind map bottom bar, on the calling
 * thread.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.NodeIconClickEvent

internal class NodeIconClickHandler(val fragment: MindMapBlockEditorFragment) : (NodeIconClickEvent) -> Unit {

    override fun invoke(event: NodeIconClickEvent) {
        fragment.mindMapBottomBar.onNodeIconClick(event)
    }
}
