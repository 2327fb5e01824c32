/*
 * Waits 800 ms on the running thread, then starts the OTA through the activity unless otaStarted
 * was set during the wait; an interrupt skips the start.
 */
package com.obnevio.everheadset.ota.ui.activity;

class OtaStartTask implements Runnable {

    final OtaActivity activity;

    OtaStartTask(OtaActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            Thread.sleep(800L);
            if (!(this.activity.otaStarted)) {
                OtaActivity.startOta(this.activity);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
