/*
 * Runnable that tells the carousel's page fragment at the stored position that it is now visible.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierPurchaseRunnable implements Runnable {

    final NewTierCarouselActivity activity;
    final int position;

    TierPurchaseRunnable(NewTierCarouselActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        NewTierCarouselActivity activity = this.activity;
        int position = this.position;
        // When the adapter has no fragment at that position, nothing is notified. The cast
        // requires the page to be a TierPurchasingFragment.
        TierPurchasingFragment fragment = (TierPurchasingFragment) activity.sampleAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
    }
}
