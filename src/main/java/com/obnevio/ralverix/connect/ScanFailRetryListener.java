/*
 * Handles a retry tap on the scan-fail fragment by passing that fragment to its static
 * startScanningActivity helper.
 */
package com.obnevio.ralverix.connect;

import android.view.View;

class ScanFailRetryListener implements View.OnClickListener {

    final RalveRixScanFailFragment fragment;

    ScanFailRetryListener(RalveRixScanFailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RalveRixScanFailFragment.startScanningActivity(fragment);
    }

}
