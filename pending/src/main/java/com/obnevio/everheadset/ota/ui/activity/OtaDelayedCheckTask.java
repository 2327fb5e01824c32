/*
 * Waits 800 ms and then sends command byte -112 through the activity, unless a response has
 * arrived by then.
 */
package com.obnevio.everheadset.ota.ui.activity;

class OtaDelayedCheckTask implements Runnable {

    final OtaActivity activity;

    OtaDelayedCheckTask(OtaActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            // The sleep blocks whichever thread runs this task; an interrupt skips the check and
            // sends nothing.
            Thread.sleep(800L);
            if (!(activity.responseReceived)) {
                activity.sendCommand((byte) -112);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
