/*
 * Turns tier selections from PricingTierView into page changes on the carousel's ViewPager.
 */
package com.evernote.ui;

import app.image.ServiceLevel;
import com.evernote.ui.widget.PricingTierView;

class TierCarouselPagerListener implements PricingTierView.OnTierSelectedListener {

    final NewTierCarouselActivity activity;

    TierCarouselPagerListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumSelected() {
        // Each page index is the ServiceLevel value minus one. For example, a level whose value is
        // 2 selects page 1, and all three handlers follow the same rule.
        activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicSelected() {
        activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override
    public void onPlusSelected() {
        activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }
}
