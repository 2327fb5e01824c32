/*
 * Broadcast receiver that reads the integer extra "extra_scan_state" from each non-null intent,
 * using -1 when it is absent, and passes it to ScanStateHandler.handleState.
 */
package com.evernote.android.multishotcamera.magic.zxing.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int state = intent.getIntExtra("extra_scan_state", -1);
            ScanStateHandler.handleState(state);
        }
    }
}
