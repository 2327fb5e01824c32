/*
 * Opens the system's app-details settings screen for this app, then dismisses the dialog whose
 * button was clicked.
 */
package com.obnevio.task.calendar.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class AppSettingsClickListener(private val dialog: CalendarPreferenceDialog.PreferenceDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val it = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" URI carries the package name, which tells Settings which app's details
            // page to open.
            data = Uri.fromParts("package", dialog.getContext().packageName, null)
        }
        dialog.getContext().startActivity(it)
        // The preference dialog is used only for its context; it is not dismissed here.
        dialogInterface.dismiss()
    }
}
