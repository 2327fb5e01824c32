/*
 * On click, calls animateTiers with zero on the activity's landing tier view, unless that view is
 * null or a selection is in progress.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.widget.NewPricingTierView;

class PricingTierClickListener2 implements View.OnClickListener {
    final NewTierCarouselActivity activity;

    PricingTierClickListener2(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        NewTierCarouselActivity activity = this.activity;
        NewPricingTierView tierView = activity.landingTierView;
        if (tierView != null && !activity.inSelection) {
            tierView.animateTiers(0L);
        }
    }
}
