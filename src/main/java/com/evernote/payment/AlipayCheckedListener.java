/*
 * Reacts only when the Alipay radio becomes checked and order data is bound. It applies the Alipay
 * incentive to the shared model, then sets the fragment's recurring checkbox, its label and the
 * order totals. It also logs a choose_alipay event.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker;
import com.obnevio.R;

class AlipayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;

    AlipayCheckedListener(PaymentFragment paymentFragment) {
        fragment = paymentFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked && fragment.orderData != null) {
            fragment.orderData.useAlipayIncentive();
            // When isAlipaySupported fails, recurring is forced off and recurringWasChecked keeps
            // the earlier state for the next switch. The label changes only if WeChat passes its
            // check.
            if (!fragment.orderData.isAlipaySupported()) {
                if (fragment.recurringCheckBox.isChecked()) {
                    fragment.recurringCheckBox.setChecked(false);
                    fragment.recurringWasChecked = true;
                } else {
                    fragment.recurringWasChecked = false;
                }
                if (fragment.orderData.isWechatAvailable()) {
                    PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_wechat_pay_recurring_description);
                }
            } else {
                // A remembered recurring choice is restored before refreshOrder reads the
                // checkbox, so the totals match it.
                if (fragment.recurringWasChecked) {
                    fragment.recurringCheckBox.setChecked(true);
                }
                PaymentFragment.setRecurringDescriptionAndRefresh(fragment, R.string.yx_alipay_recurring_description);
                fragment.refreshOrder(fragment.recurringCheckBox.isChecked());
            }
            fragment.refreshRecurringText();
            Tracker.trackEvent("payment", "choose_alipay", "android", null);
        }
    }
}
