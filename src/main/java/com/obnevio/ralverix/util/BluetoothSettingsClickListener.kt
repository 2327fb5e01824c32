/*
 * Closes the dialog when one of its buttons is clicked, then opens the system Bluetooth settings
 * screen from the given activity.
 */
package com.obnevio.ralverix.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

class BluetoothSettingsClickListener(val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }
}
