/*
 * A Runnable that puts the given activity into the scanning state when it runs.
 */
package com.obnevio.everscan.ui

private class ScanStartRunnable(private val activity: ScanningActivity) : Runnable {
    override fun run() {
        ScanningActivity.setScanningState(activity, true)
    }
}
