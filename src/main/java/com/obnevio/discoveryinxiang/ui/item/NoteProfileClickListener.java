/*
 * Shared by the avatar and nickname views: a click opens the author's home page by the item's
 * encrypted user id, then logs a profile-click event tagged with the note guid.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

class NoteProfileClickListener implements View.OnClickListener {
    final NoteFeedsItem item;


    NoteProfileClickListener(PublicNoteViewHolder holder, NoteFeedsItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HomePageActivity.startHomePage(v.getContext(), item.encryptedUserId, "");
        Tracker.trackEvent("discover", "shitang", "click_profile", "note_id=" + item.noteGuid);
    }

}
