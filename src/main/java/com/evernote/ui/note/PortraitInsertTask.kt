/*
 * Inserts one collaborator portrait into the adapter list at its sorted place, then plays the
 * collapse animation and refreshes the portrait view.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo
import logging3.Timber as Logger

class PortraitInsertTask(
    private val fragment: NoteRtePortraitFragment,
    private val infos: List<UserInfo>,
    private val sortedInfos: List<UserInfo>,
    private val portraits: List<UserInfo>
) : Runnable {

    override fun run() {
        val pw = fragment.popupWindow
        if (pw?.isShowing == true) {
            pw.dismiss()
        }
        // infos must be non-empty, or first() throws; its first entry must be in sortedInfos,
        // since indexOf returning -1 makes add throw.
        val addedPortrait = infos.first()
        val addPosition = sortedInfos.indexOf(addedPortrait)
        // With 3 items, a sorted index of 1 inserts at position 1, and an index of 5 appends at
        // position 3.
        if (addPosition < fragment.adapter.items.size) {
            fragment.adapter.items.add(sortedInfos.indexOf(addedPortrait), addedPortrait)
        } else {
            fragment.adapter.items.add(addedPortrait)
        }
        val removePosition = fragment.adapter.items.indexOf(addedPortrait)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent changePortraits removePosition == $removePosition")
        }
        fragment.layoutManager.startAnimation(RteUiOperation.COLLAPSE, removePosition)
        fragment.updatePortraitView(portraits)
    }

}
