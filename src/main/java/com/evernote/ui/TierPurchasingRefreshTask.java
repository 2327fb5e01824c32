/*
 * When run, looks up the tier purchasing fragment held by the carousel adapter at the stored
 * position and tells it it is now visible; a null lookup result is skipped.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierPurchasingRefreshTask implements Runnable {
    final NewTierCarouselActivity activity;
    final int position;

    TierPurchasingRefreshTask(NewTierCarouselActivity tierCarouselActivity, int i) {
        this.activity = tierCarouselActivity;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        TierPurchasingFragment tierPurchasingFragment = (TierPurchasingFragment) this.activity.sampleAdapter.getFragment(this.position);
        if (tierPurchasingFragment != null) {
            tierPurchasingFragment.onFragmentVisible();
        }
    }
}
