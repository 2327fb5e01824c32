/*
 * Turns a node click into a NodeMenuRunnable built from the event's position, width and cut flag,
 * and posts it to the activity's UI thread.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.android.ce.event.NodeClickEvent

internal class NodeClickHandler(private val fragment: MindMapBlockEditorFragment) : (NodeClickEvent) -> Unit {
    override fun invoke(event: NodeClickEvent) {
        event.run {
            // requireActivity throws if the fragment is detached.
            fragment.requireActivity().runOnUiThread(
                NodeMenuRunnable(
                    x,
                    y,
                    width,
                    fragment,
                    canCut
                )
            )
        }
    }
}
