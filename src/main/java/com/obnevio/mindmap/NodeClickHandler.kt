/*
 * Drops node clicks in read-only mode or while the fragment is not visible to the user. Otherwise
 * it posts a NodeClickRunnable carrying the click position, width and cut flag to the UI thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

class NodeClickHandler(private val host: MindMapFragment) : (NodeClickEvent) -> Unit {

    override fun invoke(event: NodeClickEvent) {
        if (host.isReadOnlyMode()) {
            return
        }
        if (host.isVisibleToUser()) {
            host.requireActivity().runOnUiThread(
                NodeClickRunnable(
                    event.x,
                    event.y,
                    event.width,
                    host,
                    event.canCut
                )
            )
        }
    }
}
