/*
 * Opens version detail for the clicked position, then logs a tracking event with the note guid and
 * account user id.
 */
package com.evernote.ui.note.noteversion

import com.evernote.client.tracker.Tracker

class VersionListClickListener(
    private val fragment: HistoryListFragment
) : HistoryListAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        fragment.gotoVersionDetail(position)
        Tracker.trackEvent("RTE", "click_version_list", "", "note_id=${fragment.guid},user_id=${fragment.account.userId}")
    }
}
