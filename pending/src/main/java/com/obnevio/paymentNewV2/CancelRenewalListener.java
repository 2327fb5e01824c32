/*
 * Shared, stateless click handler for the cancel-renewal dialog. Any button press writes one log
 * line at level 3 through Timber, and only when that level is loggable.
 */
package com.obnevio.paymentNewV2;

import android.content.DialogInterface;

import logging3.Timber;

public final class CancelRenewalListener implements DialogInterface.OnClickListener {

    public static final CancelRenewalListener INSTANCE = new CancelRenewalListener();

    private CancelRenewalListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int defaultValue = RenewalActivity.defaultValue;
        Timber logger = Timber.INSTANCE;
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "RenewalActivity: User cancelled the cancel renewal dialog");
        }
    }
}
