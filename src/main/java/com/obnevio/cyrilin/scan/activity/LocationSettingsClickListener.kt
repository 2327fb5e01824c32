/*
 * View click handler that dismisses its dialog, then opens the system location settings through
 * the LOCATION_SOURCE_SETTINGS intent action, leaving the activity open underneath.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog

class LocationSettingsClickListener(
    val dialog: AlertDialog,
    val activity: CyriLinQuickConnectActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        activity.startActivity(
            Intent("android.settings.LOCATION_SOURCE_SETTINGS")
        )
    }
}
