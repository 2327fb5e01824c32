/*
 * Click handler that replays the landing tier view's animation, calling animateTiers with 0. It
 * does nothing when that view is absent or when the activity is already in tier selection.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.widget.NewPricingTierView;

class PricingTierClickListener implements View.OnClickListener {

    final NewTierCarouselActivity activity;

    PricingTierClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewPricingTierView tierView = activity.landingTierView;
        if (tierView != null
                && !activity.inSelection) {
            tierView.animateTiers(0L);
        }
    }
}
