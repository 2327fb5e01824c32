/*
 * Stop button handler on the scanning screen: it leaves scanning through
 * ScanningActivity.exitScanning and then logs a connect_page scan_stop analytics event.
 */
package com.obnevio.everscan.ui

import android.view.View
import com.evernote.client.analytics.AnalyticsTracker

private class StopScanClickListener(private val activity: ScanningActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ScanningActivity.exitScanning(activity)

        AnalyticsTracker.trackEvent("EverSCAN", "connect_page", "scan_stop", null)
    }
}
