/*
 * Stops the scanning fragment's scan and finishes through its static helper, then records a
 * scan_stop analytics event for the connect page under yx_pen.
 */
package com.obnevio.ralverix.connect;

import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;

class ScanStopClickListener implements View.OnClickListener {
    final RalveRixScanningFragment fragment;

    ScanStopClickListener(RalveRixScanningFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        RalveRixScanningFragment.stopScanAndFinish(fragment);
        AnalyticsTracker.trackEvent("yx_pen", "connect_page", "scan_stop", null);
    }
}
