/*
 * Supplies fixed toolbar search offsets of 25 dp above and minus 60 dp below, converted to pixels
 * through DisplayUtils.
 */
package com.evernote.messaging.notesoverview

import com.evernote.ui.ToolbarSearchController
import com.evernote.ui.helper.DisplayUtils

class ClipperUrlResolver : ToolbarSearchController.OffsetProvider {
    override fun getTopOffset(): Int =
        DisplayUtils.dpToPx(25f)
    override fun getBottomOffset(): Int =
        -DisplayUtils.dpToPx(60f)
}
