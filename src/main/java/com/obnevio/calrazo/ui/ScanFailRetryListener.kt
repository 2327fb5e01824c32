package com.obnevio.calrazo.ui

import android.view.View

/**
 * Click handler forwarding the fragment and clicked view to
 * CalraZoScanFailFragment.onScanAgainClick.
 */
internal class ScanFailRetryListener(private val fragment: CalraZoScanFailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        CalraZoScanFailFragment.onScanAgainClick(fragment, v)
    }
}
