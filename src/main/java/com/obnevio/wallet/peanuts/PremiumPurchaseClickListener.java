package com.obnevio.wallet.peanuts;

import android.view.View;

/**
 * The back button of the "not supported" view of the resource pack purchase: the purchase can't
 * go on there, so the screen is closed.
 */
class PremiumPurchaseClickListener implements View.OnClickListener {
    final ResPackPaymentActivity activity;

    PremiumPurchaseClickListener(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
