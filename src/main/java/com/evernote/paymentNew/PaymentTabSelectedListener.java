/*
 * Rethemes the payment activity's header to the offer type of the newly selected tab; unselecting
 * or reselecting a tab does nothing.
 */
package com.evernote.paymentNew;

import com.google.android.material.tabs.TabLayout;

import offer.OfferType;

class PaymentTabSelectedListener implements TabLayout.OnTabSelectedListener {
    final MultiTabPaymentActivity activity;

    PaymentTabSelectedListener(MultiTabPaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int toPosition = tab.getPosition();
        // Guards against tab positions beyond the args list; in that case the current theme stays
        // as it is.
        if (toPosition < activity.payTabs.size()) {
            OfferType toPayType = activity.payTabs.get(toPosition).payTabType;
            activity.applyPageTheme(toPayType);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
