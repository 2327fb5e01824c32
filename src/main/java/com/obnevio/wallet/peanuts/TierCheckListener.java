/*
 * Reacts to a tier option being toggled by refreshing prices and period texts. When it is checked
 * and SKU data is loaded, it updates the recurring label and balance cost and shows the cost. The
 * balance description also needs auto-renew checked. Unchecking, or missing SKU data, hides both
 * views.
 */
package com.obnevio.wallet.peanuts;

import android.view.View;
import android.widget.CompoundButton;

class TierCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ResPackPaymentActivity activity;

    TierCheckListener(ResPackPaymentActivity resPackPaymentActivity) {
        activity = resPackPaymentActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.refreshPriceDisplay();
        ResPackPaymentActivity.updatePeriodTexts(activity);
        if (isChecked && activity.skuData != null) {
            activity.updateRecurringLabel();
            activity.updateBalanceCost();
            activity.balanceCost.setVisibility(View.VISIBLE);
        } else {
            activity.balanceCost.setVisibility(View.GONE);
        }
        if (isChecked && activity.skuData != null && activity.recurringCheckBox.isChecked()) {
            activity.balanceDesc.setVisibility(View.VISIBLE);
        } else {
            activity.balanceDesc.setVisibility(View.GONE);
        }
    }
}
