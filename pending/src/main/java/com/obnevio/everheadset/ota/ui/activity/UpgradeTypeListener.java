/*
 * Stores the chosen OTA upgrade mode as the string preference "KEY_OTA_upgrade_TYPE": "2" for fast
 * mode and "1" for slow mode.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.util.Log;
import android.widget.RadioGroup;

import com.obnevio.R;

import preference.PreferenceHelper;

class UpgradeTypeListener implements RadioGroup.OnCheckedChangeListener {

    final OtaActivity activity;

    UpgradeTypeListener(OtaActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        radioGroup.getCheckedRadioButtonId();
        // The mode comes from the group's checked button rather than the id argument; any other
        // button id leaves the stored value unchanged.
        switch(radioGroup.getCheckedRadioButtonId()) {
            case R.id.fast_mod:
                PreferenceHelper.put(this.activity.getApplicationContext(), "KEY_OTA_upgrade_TYPE", "2");
                Log.i(this.activity.tag, "onCheckedChanged: 2");
                break;
            case R.id.slow_mod:
                PreferenceHelper.put(this.activity.getApplicationContext(), "KEY_OTA_upgrade_TYPE", "1");
                Log.i(this.activity.tag, "onCheckedChanged: 1");
        }

    }
}
