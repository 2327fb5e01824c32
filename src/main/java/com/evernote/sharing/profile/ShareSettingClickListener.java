/*
 * Handles a tap on share settings. It logs a click event whose category depends on whether the
 * fragment is a cooperation-space screen, then launches the sharing activity with the flag
 * captured at construction.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class ShareSettingClickListener implements View.OnClickListener {
    final ProfileStartSharingFragment fragment;
    /**
     * Passed unchanged to launchSharingActivity on every click.
     */
    final boolean enabled;

    ShareSettingClickListener(ProfileStartSharingFragment fragment, boolean z) {
        this.fragment = fragment;
        this.enabled = z;
    }

    @Override
    public void onClick(View view) {
        if (fragment instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Share_Setting", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Share_Seting", null);
        }

        fragment.launchSharingActivity(enabled);
    }
}
