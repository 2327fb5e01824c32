/*
 * Puts new portraits at the front of the adapter list, drops duplicates, refreshes and expands
 * from position 0.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class PortraitPrependTask(private val fragment: NoteRtePortraitFragment, private val infos: List<UserInfo>):Runnable {

    override fun run() {
        val pw = fragment.popupWindow
        if (pw?.isShowing == true) {
            pw.dismiss()
        }
        fragment.adapter.items.addAll(0, infos)
        // distinct keeps first occurrences, so items [B, C] with infos [A, B] become [A, B, C].
        fragment.adapter.items = fragment.adapter.items.distinct().toMutableList()
        fragment.adapter.notifyDataSetChanged()
        fragment.layoutManager.startAnimation(RteUiOperation.EXPAND, 0)
        fragment.updatePortraitView(fragment.adapter.items)
    }

}
