/*
 * Listens for soft-keyboard visibility changes and, when the keyboard appears, hides the color
 * picker in the bottom bar's cached font style view.
 */
package com.obnevio.peltelio.outline.ui

import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.peltelio.views.MMRemarkFontStyleView

class BottomBarKeyboardListener(
    private val bottomBar: RemarkBottomBar
) : KeyboardVisibilityDetector.KeyboardStateListener {

    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        // Close the color picker once the keyboard shows
        if (visible) {
            (bottomBar.findCachedView(R.id.font_container) as MMRemarkFontStyleView).hideColorPicker()
        }
        // Always returns false, whether or not the picker was hidden.
        return false
    }
}
