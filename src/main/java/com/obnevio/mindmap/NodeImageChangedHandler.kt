/*
 * Opens the fragment's image chooser when a node image changes, unless the fragment is closing.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeImageChangedEvent

internal class NodeImageChangedHandler(private val fragment: MindMapFragment) :
    (NodeImageChangedEvent) -> Unit {
    override fun invoke(it: NodeImageChangedEvent) {
        if (fragment.isClosing) {
            return
        }
        fragment.chooseImage()
    }
}
