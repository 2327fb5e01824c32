/*
 * Moves the carousel's view pager to the chosen tier's page, using the ServiceLevel value minus
 * one as the index. Unlike NewTierPageSelector, it has no plan variant and no pro case, so premium
 * always maps to the PREMIUM page.
 */
package com.evernote.ui;

import com.evernote.ui.widget.PricingTierView;

import app.image.ServiceLevel;

class TierCarouselPageSelector implements PricingTierView.OnTierSelectedListener {
    final NewTierCarouselActivity activity;

    TierCarouselPageSelector(NewTierCarouselActivity tierCarouselActivity) {
        this.activity = tierCarouselActivity;
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierSelectedListener
    public void onPremiumSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierSelectedListener
    public void onBasicSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierSelectedListener
    public void onPlusSelected() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }
}
