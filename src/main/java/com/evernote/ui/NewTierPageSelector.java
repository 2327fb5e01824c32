/*
 * Turns clicks on pricing tier views into page changes in the carousel's view pager. Each page
 * index is the tier's ServiceLevel value minus one, so a level whose value is 1 maps to page 0.
 */
package com.evernote.ui;

import android.support.v4.view.RangedViewPager;

import com.evernote.ui.widget.NewPricingTierView;
import com.obnevio.abtest.PlanType;

import app.image.ServiceLevel;

class NewTierPageSelector implements NewPricingTierView.PricingTierViewClickListener {
    final NewTierCarouselActivity activity;

    NewTierPageSelector(NewTierCarouselActivity newTierCarouselActivity) {
        this.activity = newTierCarouselActivity;
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierViewClickListener
    public void onPremiumClick() {
        // Under PLAN_C, a premium click lands on the PLUS page instead of the PREMIUM page.
        if (PlanType.PLAN_C == this.activity.planVariant) {
            this.activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
        } else {
            this.activity.viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
        }
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierViewClickListener
    public void onBasicClick() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierViewClickListener
    public void onPlusClick() {
        this.activity.viewPager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }

    @Override // com.evernote.ui.widget.NewPricingTierView.PricingTierViewClickListener
    public void onProClick() {
        RangedViewPager rangedViewPager = this.activity.viewPager;
        // Pro uses the adapter's last page rather than a ServiceLevel index; with 4 pages, that is
        // index 3.
        rangedViewPager.setCurrentItem(rangedViewPager.getAdapter().getCount() - 1);
    }
}
