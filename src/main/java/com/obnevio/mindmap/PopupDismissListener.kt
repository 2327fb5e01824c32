/*
 * Hides the fragment's view layer when a popup, such as the node click menu, is dismissed.
 */
package com.obnevio.mindmap

import android.widget.PopupWindow

internal class PopupDismissListener(private val fragment: MindMapFragment) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.setViewLayerVisible(false)
    }

}
