/*
 * Shows the inconsistent-account dialog once ScannableManager finds a usable activity.
 */
package com.obnevio.scannable

import android.app.Activity

internal class InconsistentAccountCallback : ScannableManager.ActivityCallback {

    override fun onActivityReady(activity: Activity) {
        ScannableManager.showInconsistentAccountDialog(activity)
    }

}
