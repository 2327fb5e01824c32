/*
 * Next-button handler for SubscriptionPickerDialog. It reads which price option is checked and
 * reports the matching price, with a monthly flag, to the dialog's picker listener. Both prices
 * are fixed when the handler is built.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

class NextClickListener implements View.OnClickListener
{
    final Price yearlyPrice;
    final Price monthlyPrice;
    final SubscriptionPickerDialog dialog;

    /**
     * The argument order is yearly before monthly, and the dialog passes them in that order.
     */
    NextClickListener(SubscriptionPickerDialog param1, Price param2, Price param3) {
        dialog = param1;
        yearlyPrice = param2;
        monthlyPrice = param3;
    }

    public void onClick(View view) {
        if (dialog.listener == null) {
            SubscriptionPickerDialog.LOG.warn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }
        Price price;
        boolean isMonthlySubscription;
        // The first option is the monthly one; any other state, including neither button checked,
        // selects yearly.
        if (dialog.firstOption.radioButton.isChecked()) {
            price = monthlyPrice;
            isMonthlySubscription = true;
        } else {
            price = yearlyPrice;
            isMonthlySubscription = false;
        }
        SubscriptionPickerDialog.LOG.debug("init/mNextButtonTextView - selectedPrice = " + price + "; isMonthlySubscription = " + isMonthlySubscription, null);
        dialog.listener.onSubscriptionSelected(price, isMonthlySubscription);
    }
}
