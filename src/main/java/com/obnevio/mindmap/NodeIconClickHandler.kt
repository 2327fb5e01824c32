/*
 * Forwards node icon clicks from the editor to the fragment's toolbar, and drops them once the
 * fragment is closing.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeIconClickEvent

internal class NodeIconClickHandler(private val fragment: MindMapFragment) :
    (NodeIconClickEvent) -> Unit {
    override fun invoke(it: NodeIconClickEvent) {
        if (fragment.isClosing) {
            return
        }
        fragment.mindMapToolBar.onNodeIconClick(it)
    }
}
