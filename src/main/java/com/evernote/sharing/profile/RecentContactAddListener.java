/*
 * Handles the add button on a recent-contact row. It logs a click under the space category when
 * the owning fragment is a cooperation-space screen, and under note sharing otherwise. It then
 * shows the row's spinner, rebinds the row and refreshes the toolbar.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class RecentContactAddListener implements View.OnClickListener {
    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;
    final ProfileBaseViewHolder holder;
    final int position;

    RecentContactAddListener(ProfileStartSharingFragment.ProfileRecentAdapter adapter, ProfileBaseViewHolder holder, int i) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (adapter.fragment instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Add", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Add", null);
        }
        adapter.fragment.setSpinnerVisible(holder, true);
        // Uses the position captured when the listener was created, not one read at click time.
        adapter.fragment.bindRecentRow(position, holder);
        adapter.fragment.updateToolbar();
    }
}
