package com.obnevio.ralverix.connect;

import android.view.View;

/**
 * Scan-again button on the scan-fail screen. It reopens scanning for the same pen type and closes
 * the fail screen.
 */
class ScanFailClickListener implements View.OnClickListener {
    final RalveRixScanFailFragment fragment;

    ScanFailClickListener(RalveRixScanFailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RalveRixScanFailFragment.startScanningActivity(this.fragment);
    }
}
