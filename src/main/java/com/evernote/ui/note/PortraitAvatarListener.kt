/*
 * Handles a tap on a portrait avatar by hiding the keyboard, opening a popup of all the adapter's
 * items over the portrait container, and logging an analytics event.
 */
package com.evernote.ui.note

import com.evernote.client.tracker.Tracker
import com.evernote.util.KeyboardUtils
import com.evernote.widget.PortraitPopupWindowUtil

class PortraitAvatarListener(private val fragment: NoteRtePortraitFragment) : RtePortraitAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        KeyboardUtils.hideKeyboard(fragment.mActivity)
        fragment.popupWindow = PortraitPopupWindowUtil.showPortraitPopup(fragment.requireContext(), fragment.portraitContainer, fragment.adapter.items)
        Tracker.trackEvent("RTE", "show_avatar_window", "", "note_id=${fragment.noteGuid},user_id=${fragment.account.userId}")
    }
}
