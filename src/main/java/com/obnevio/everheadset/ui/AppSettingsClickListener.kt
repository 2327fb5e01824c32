/*
 * Dialog button handler that opens the system app-details settings page for this app, building a
 * package URI from the application context's package name; the which argument is ignored.
 */
package com.obnevio.everheadset.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class AppSettingsClickListener(
    private val activity: SoldeLioEntranceActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent =
            Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data =
            Uri.fromParts("package", activity.applicationContext.packageName, null)
        activity.startActivity(intent)
    }
}
