/*
 * Handles a click that leaves the super VIP view of the tier carousel. It clears the showing flag,
 * hides that layout and its views, and reloads tier data unless a tier load or super VIP load is
 * already running.
 */
package com.evernote.ui;

import android.view.View;

class TierCarouselClickListener implements View.OnClickListener {

    final NewTierCarouselActivity activity;

    TierCarouselClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showingSuperVip = false;
        activity.superVipLayout.setVisibility(View.GONE);
        if (!activity.tierDataLoading && !activity.superVipLoading) {
            activity.loadTierData();
        }
        activity.hideSuperVipViews();
    }
}
