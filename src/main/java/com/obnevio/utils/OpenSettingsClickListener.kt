/*
 * A dialog button listener that runs the optional callback, dismisses the dialog and then opens
 * the system app-details settings screen for this app's package.
 */
package com.obnevio.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class OpenSettingsClickListener(private val callback: (() -> Unit)?, private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        callback?.invoke()
        di.dismiss()
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }
}
