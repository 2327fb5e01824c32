/*
 * Keeps the fragment's avatar adapter in step with its layout manager: expanding refreshes the
 * adapter and list layout, while removing deletes the item at that position and then refreshes.
 */
package com.evernote.ui.note

import logging3.Timber as Logger

class PortraitLayoutListener(private val fragment: NoteRtePortraitFragment) :
    RtePortraitLayoutManager.LayoutCallback {
    override fun onExpanded() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback addFinish")
        }
        fragment.adapter.notifyDataSetChanged()
        fragment.portraitRV.requestLayout()
    }

    override fun remove(position: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback position = $position")
        }
        // With three items, positions 0 to 2 are removed; position 3 or higher is ignored.
        if (position > (fragment.adapter.items.size -1)) return
        fragment.adapter.items.removeAt(position)
        fragment.adapter.notifyDataSetChanged()
    }
}
