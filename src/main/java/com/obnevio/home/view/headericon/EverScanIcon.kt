/*
 * Header icon bound to the scan config key whose click opens EverScanActivity and then records a
 * click event.
 */
package com.obnevio.home.view.headericon

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.everscan.ui.EverScanActivity

class EverScanIcon : HeaderIcon() {
    init {
        configKey = "home_scan_pen_cover_icon"
    }

    override fun onClick(view: View) {
        val context = view.context
        EverScanActivity.start(context)
        Tracker.trackEvent("EverSCAN", "click_EverSCAN", "", null)
    }
}
