/*
 * Keeps the home page tab strip and its view pager in step. Selecting a tab shows its indicator
 * and moves the pager, and unselecting hides the indicator again.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.R;

final class HomePageTabSelectedListener implements TabLayout.BaseOnTabSelectedListener {

    final HomePageActivity activity;

    HomePageTabSelectedListener(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            // 0 is View.VISIBLE. Tabs without a custom view skip the indicator.
            customView.findViewById(R.id.indicator).setVisibility(0);
        }
        int position = tab.getPosition();
        this.activity.viewPager.setCurrentItem(position);
        // Position 0 fires one tracking event and every other position fires the other. Each fires
        // only while its flag is false and then sets it, so repeat selections are not tracked
        // again until that flag is cleared.
        if (position == 0) {
            if (!this.activity.pendingRefresh) {
                this.activity.pendingRefresh = true;
                Tracker.trackEvent("discover", "homepage", "original_tab_show", null);
            }
        } else if (!this.activity.pendingReload) {
            this.activity.pendingReload = true;
            Tracker.trackEvent("discover", "homepage", "clipper_tab_show", null);
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            // 8 is View.GONE, which removes the indicator from layout instead of only hiding it.
            customView.findViewById(R.id.indicator).setVisibility(8);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
