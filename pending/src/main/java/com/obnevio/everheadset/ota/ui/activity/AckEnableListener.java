/*
 * Saves the switch state as the boolean preference "key_ack_enable" and writes a matching line to
 * the activity log each time the switch toggles.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.widget.CompoundButton;

import preference.PreferenceHelper;

class AckEnableListener implements CompoundButton.OnCheckedChangeListener {

    final OtaActivity activity;

    AckEnableListener(OtaActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Both branches store and log; only the order differs, with the log written first when
        // switching off.
        if (z) {
            PreferenceHelper.put(this.activity.getApplicationContext(), "key_ack_enable", Boolean.TRUE);
            this.activity.writeLog("ack_enable = true;", "ack_enable = true;");
        } else {
            this.activity.writeLog("ack_enable = false;", "ack_enable = false;");
            PreferenceHelper.put(this.activity.getApplicationContext(), "key_ack_enable", Boolean.FALSE);
        }

    }
}
