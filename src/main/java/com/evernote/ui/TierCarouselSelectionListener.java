/*
 * Maps each tier picked in the pricing tier view to an animation of the carousel activity toward
 * the matching service level: basic, plus or premium.
 */
package com.evernote.ui;

import app.image.ServiceLevel;

import com.evernote.ui.widget.PricingTierView;

class TierCarouselSelectionListener implements PricingTierView.OnTierSelectedListener {

    final NewTierCarouselActivity activity;

    TierCarouselSelectionListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override
    public void onBasicSelected() {
        activity.animateToTier(ServiceLevel.BASIC);
    }

    @Override
    public void onPlusSelected() {
        activity.animateToTier(ServiceLevel.PLUS);
    }
}
