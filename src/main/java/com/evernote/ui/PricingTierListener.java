/*
 * Routes each tier click from the pricing view to an animated move to the matching service level
 * on the carousel activity.
 */
package com.evernote.ui;

import app.image.ServiceLevel;

import com.evernote.ui.widget.NewPricingTierView;

final class PricingTierListener implements NewPricingTierView.PricingTierViewClickListener {

    final NewTierCarouselActivity activity;

    PricingTierListener(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    /**
     * The four callbacks differ only in the ServiceLevel constant they pass.
     */
    @Override
    public void onPremiumClick() {
        this.activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override
    public void onBasicClick() {
        this.activity.animateToTier(ServiceLevel.BASIC);
    }

    @Override
    public void onPlusClick() {
        this.activity.animateToTier(ServiceLevel.PLUS);
    }

    @Override
    public void onProClick() {
        this.activity.animateToTier(ServiceLevel.PRO);
    }
}
