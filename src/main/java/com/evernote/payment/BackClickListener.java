/*
 * Forwards a click on whatever view it is set on to the held payment activity's back-press
 * handling.
 */
package com.evernote.payment;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final NewPaymentActivity activity;

    BackClickListener(NewPaymentActivity newPaymentActivity) {
        this.activity = newPaymentActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
