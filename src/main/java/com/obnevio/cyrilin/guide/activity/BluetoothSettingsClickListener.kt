/*
 * Routes a dialog button click by actionType: type 0 dismisses the dialog and opens the system
 * Bluetooth settings from the guide activity, while any other type hands the target, the dialog
 * and the clicked button to AudioListAdapter.ChildHolder.onDeleteSourceConfirmed.
 */
package com.obnevio.cyrilin.guide.activity

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.obnevio.everscan.audiolist.AudioListAdapter

/**
 * With type 0 the target must be an CyriLinGuideActivity; any other type needs an
 * AudioListAdapter.ChildHolder, or the cast throws.
 */
class BluetoothSettingsClickListener(val target: Any, val actionType: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, arg1: Int) {
        when (actionType) {
            0 -> {
                val activity = target as CyriLinGuideActivity

                // The prompt is closed before Bluetooth settings open, so it is not still showing
                // when the user comes back.
                dialog.dismiss()

                activity
                    .startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            else -> {
                AudioListAdapter.ChildHolder.onDeleteSourceConfirmed(
                    target as AudioListAdapter.ChildHolder,
                    dialog,
                    arg1
                )
            }
        }
    }
}
