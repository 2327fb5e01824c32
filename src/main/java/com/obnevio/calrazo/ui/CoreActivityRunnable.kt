/*
 * When run, starts a scan on the activity's scanning fragment, but only if that fragment exists
 * and reports that it is attached to the activity.
 */
package com.obnevio.calrazo.ui

class CoreActivityRunnable(private val activity: CalraZoCoreActivity?) : Runnable {
    override fun run() {
        if (activity!!.scanningFragment != null && activity.scanningFragment!!
                .isAttachedToActivity
        ) {
            activity.scanningFragment?.startScan()
        }
    }
}
