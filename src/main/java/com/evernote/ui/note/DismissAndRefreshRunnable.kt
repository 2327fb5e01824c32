/*
 * Closes the fragment's popup when it is showing, returns the portrait strip to its resting
 * layout, refreshes the adapter and passes the items to updatePortraitView.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class DismissAndRefreshRunnable(private val fragment: NoteRtePortraitFragment, private val items: List<*>) : Runnable {
    override fun run() {
        val popupWindow = fragment.popupWindow
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        val layoutManager = fragment.layoutManager
        // NONE starts no animator; notifyDataSetChanged below triggers the relayout.
        layoutManager.startAnimation(RteUiOperation.NONE, 0)
        val adapter = fragment.adapter
        adapter.notifyDataSetChanged()
        @Suppress("UNCHECKED_CAST") fragment.updatePortraitView(items as List<UserInfo>)
    }
}
