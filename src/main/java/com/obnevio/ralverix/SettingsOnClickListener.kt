/*
 * Serves as the positive button of RalveRixActivity's permission dialog. It builds a "package:"
 * URI from the application's package name and starts the settings screen from the held activity.
 */
package com.obnevio.ralverix

import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS

/**
 * Opens the app's details page in the system settings.
 */
class SettingsOnClickListener(private val activity: RalveRixActivity) :
    OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val packageName = activity.applicationContext.packageName
        // Creates "package:<packageName>" with no fragment, the data form the details settings
        // action expects.
        val packageURI = Uri.fromParts("package", packageName, null)
        activity.startActivity(
            Intent(ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                packageURI
            )
        )
    }
}
