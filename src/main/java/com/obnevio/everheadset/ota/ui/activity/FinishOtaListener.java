/*
 * Closes the OTA activity when any dialog button is pressed, whatever index is passed.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.content.DialogInterface;

class FinishOtaListener implements DialogInterface.OnClickListener {

    final SppOtaActivity activity;

    FinishOtaListener(SppOtaActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
