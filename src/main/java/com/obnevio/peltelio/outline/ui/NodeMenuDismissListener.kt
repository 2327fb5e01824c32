/*
 * When the node menu popup is dismissed, hides the fragment's view layer again.
 */
package com.obnevio.peltelio.outline.ui

import android.widget.PopupWindow

internal class NodeMenuDismissListener(
    private val fragment: MindMapBlockEditorFragment
): PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.setViewLayerVisible(false)
    }
}
