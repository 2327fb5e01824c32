/*
 * Listener for the settings button: it runs the caller's callback, closes the dialog, then opens
 * the system Bluetooth settings.
 */
package com.obnevio.cyrilin.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import kotlin.jvm.internal.Ref

class BluetoothSettingsClickListener(private val onBeforeOpen: (() -> Unit)?, private val dialogRef: Ref.ObjectRef<Dialog?>, private val activity: Activity) : View.OnClickListener {

    override fun onClick(v: View) {
        onBeforeOpen?.invoke()
        // The holder may still be null; dismiss is then skipped, but the settings screen still
        // opens.
        dialogRef.element?.dismiss()
        activity.startActivity(
            Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        )
    }
}
