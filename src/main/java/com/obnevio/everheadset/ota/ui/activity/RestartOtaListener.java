/*
 * Restarts the OTA screen from a dialog button by finishing the current activity and starting a
 * new instance of the same activity class.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class RestartOtaListener implements DialogInterface.OnClickListener {

    final SppOtaActivity activity;

    RestartOtaListener(SppOtaActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
        Intent intent = new Intent(this.activity, SppOtaActivity.class);
        this.activity.startActivity(intent);
    }
}
