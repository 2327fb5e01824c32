/*
 * Reacts to toggling auto-renew on the resource pack payment screen. It recomputes prices, period
 * texts and balance cost, then updates the balance views and logs whether the agreement was
 * accepted.
 */
package com.obnevio.wallet.peanuts;

import android.view.View;
import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;

class AutoRenewCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ResPackPaymentActivity activity;

    AutoRenewCheckListener(ResPackPaymentActivity resPackPaymentActivity) {
        activity = resPackPaymentActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.refreshPriceDisplay();
        ResPackPaymentActivity.updatePeriodTexts(activity);
        activity.updateBalanceCost();
        activity.balanceCost.setVisibility(activity.balanceRadio.isChecked() ? View.VISIBLE : View.GONE);
        // The balance cost shows whenever the balance radio is checked. The balance description
        // also needs auto-renew to be on.
        activity.balanceDesc.setVisibility(activity.balanceRadio.isChecked() && isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
            Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
