/*
 * Records the My_Message_page Click_WorkChat tracking event when the tab at position 1 is
 * selected; other positions, unselect and reselect record nothing.
 */
package com.evernote.sharing.profile;

import com.evernote.client.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;

class WorkChatTabListener implements TabLayout.BaseOnTabSelectedListener {
    WorkChatTabListener(ProfileMyMessageContainerFragment fragment) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 1) {
            Tracker.trackEvent("SHARING_NOTE", "My_Message_page", "Click_WorkChat", null);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
