/*
 * Checks on each timer tick whether the OTA state has stalled; nothing happens, not even logging,
 * while otaState is empty.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.util.Log;

import java.util.TimerTask;

class OtaStateTimerTask extends TimerTask {

    final OtaActivity activity;

    OtaStateTimerTask(OtaActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.otaState.length() > 0) {
            this.activity.otaStateNum = this.activity.otaStateNum + 1;
            // Example: with the flag false, the count goes 1, 2, 3, 4 and the fourth tick times
            // out. The count is not reset here, so every later tick times out again until the flag
            // is set.
            if (this.activity.otaStateNum > 3 && !this.activity.otaStateUpdated) {
                OtaActivity.onOtaStateTimeout(this.activity);
            } else if (this.activity.otaStateUpdated) {
                this.activity.otaStateNum = 0;
            }

            Log.i(this.activity.tag, "initTimer otaStateNum+++++" + this.activity.otaStateNum);
            this.activity.writeLog(this.activity.tag, "initTimer otaStateNum+++++" + this.activity.otaStateNum);
        }

    }
}
