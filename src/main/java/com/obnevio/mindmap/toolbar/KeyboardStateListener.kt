/*
 * Hides the toolbar font panel's color picker whenever the soft keyboard becomes visible.
 */
package com.obnevio.mindmap.toolbar

import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.peltelio.views.MMRemarkFontStyleView

class KeyboardStateListener(val toolBar: ReMarkToolBar) :
    KeyboardVisibilityDetector.KeyboardStateListener {

    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        if (visible) {
            with(toolBar) {
            (findCachedView(R.id.font_container) as MMRemarkFontStyleView).hideColorPicker()
                }
        }
        // Returns false for every change, whether the keyboard was shown or hidden.
        return false
    }

}
