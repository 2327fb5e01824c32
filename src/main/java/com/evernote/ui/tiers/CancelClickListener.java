/*
 * Cancel-button handler for SubscriptionPickerDialog that forwards the click to the dialog's
 * picker listener as onCancel.
 */
package com.evernote.ui.tiers;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final SubscriptionPickerDialog dialog;
    CancelClickListener(SubscriptionPickerDialog param1) {
        this.dialog = param1;
    }

    public void onClick(View view) {
        // The listener is read at click time, so one set after construction still counts; if none
        // is set, the click only logs a warning.
        SubscriptionPickerDialog.SubscriptionPickerListener listener = dialog.listener;
        if (listener == null) {
            SubscriptionPickerDialog.LOG.warn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }
        listener.onCancel();
    }
}
