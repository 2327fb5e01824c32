/*
 * Keeps the purchase button tied to an agreement checkbox. Checking it hides the agreement tips
 * and enables purchase, and unchecking shows the tips and disables purchase again.
 */
package com.obnevio.wallet;

import android.view.View;
import android.widget.CompoundButton;

class PaymentCheckListener implements CompoundButton.OnCheckedChangeListener {
  final WalletPaymentActivity activity;

  PaymentCheckListener(WalletPaymentActivity walletPaymentActivity) {
    activity = walletPaymentActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Both views are switched in the same branch, so the tips are visible exactly when purchase is
    // disabled.
    if (isChecked) {
      activity.agreementTips.setVisibility(View.GONE);
      activity.purchaseButton.setEnabled(true);
    } else {
      activity.agreementTips.setVisibility(View.VISIBLE);
      activity.purchaseButton.setEnabled(false);
    }
  }
}
