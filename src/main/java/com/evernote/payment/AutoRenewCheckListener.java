/*
 * Passes the auto-renew checkbox state to the payment fragment, then records an analytics event
 * for agreeing or disagreeing. The fragment is updated before the event is tracked.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

class AutoRenewCheckListener implements CompoundButton.OnCheckedChangeListener {
  final PaymentFragment fragment;

  AutoRenewCheckListener(PaymentFragment fragment){
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    fragment.applyRecurringSelection(isChecked);
    if (isChecked) {
      com.evernote.client.tracker.Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null);
    } else {
      com.evernote.client.tracker.Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
    }
  }
}
