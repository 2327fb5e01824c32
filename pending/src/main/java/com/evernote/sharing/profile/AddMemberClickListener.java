/*
 * Handles a tap on the add control of a recent row. It records an analytics event whose category
 * depends on which fragment hosts the adapter, then marks the row's holder as checked, rebinds
 * that row at its stored position and has the fragment refresh its state.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class AddMemberClickListener implements View.OnClickListener{
    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;
    final ProfileBaseViewHolder holder;
    final int position;

    AddMemberClickListener(ProfileStartSharingFragment.ProfileRecentAdapter adapter, ProfileBaseViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Taps from a cooperation-space fragment are tracked under SPACE, and taps from any other
        // host fragment under SHARING_NOTE.
        if (adapter.fragment instanceof CooperationSpaceStartSharingFragment) {
            AnalyticsTracker.trackEvent("SPACE", "Add_Members_page", "Click_Add", null);
        } else {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Add", null);
        }
        adapter.fragment.setItemChecked(holder, true);
        adapter.fragment.onRecentRowBound(position, holder);
        adapter.fragment.refreshState();
    }
}
