package com.obnevio.ralverix.connect;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DFU service for the pen firmware upgrade.
 */
public class DfuService extends DfuBaseService {

    // no activity is opened from the DFU notification
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
