package com.obnevio.calrazo.ui

import android.view.View

/**
 * Click handler that calls the static CalraZoScanningFragment.stopScan for the given fragment.
 */
internal class ScanStopClickListener(private val fragment: CalraZoScanningFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        CalraZoScanningFragment.stopScan(fragment)
    }
}
