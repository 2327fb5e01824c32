/*
 * Reacts to the PLUS option being toggled. Prices and period texts refresh on every change, and
 * the recurring label is updated only when the option becomes checked after SKU data has loaded.
 */
package com.obnevio.wallet.peanuts;

import android.widget.CompoundButton;

class PlusCheckListener implements CompoundButton.OnCheckedChangeListener {

  final ResPackPaymentActivity activity;

  PlusCheckListener(ResPackPaymentActivity resPackPaymentActivity) {
    activity = resPackPaymentActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    activity.refreshPriceDisplay();
    ResPackPaymentActivity.updatePeriodTexts(activity);
    if (isChecked && activity.skuData != null) {
      activity.updateRecurringLabel();
    }
  }
}
