/*
 * Runnable that, when run, starts scanning on the given core activity.
 */
package com.obnevio.calrazo.ui

class CalraZoCoreActivityRunnable(private val activity: CalraZoCoreActivity) : Runnable {
    override fun run() {
        activity.startScanning()
    }
}
