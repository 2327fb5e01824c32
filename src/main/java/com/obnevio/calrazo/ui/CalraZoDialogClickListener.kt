/*
 * Dialog button handler with two behaviors picked by action. It dismisses the dialog first, then
 * either simulates a tap on the detail menu's upgrade-firmware view or opens the system Bluetooth
 * settings screen; the clicked position is ignored.
 */
package com.obnevio.calrazo.ui

import android.view.View
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.obnevio.R
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity

/**
 * action decides how target is cast: 0 needs an CalraZoDetailMenu, any other value an
 * EverRecCardDeviceActivity; a mismatched target throws ClassCastException.
 */
class CalraZoDialogClickListener(private val target: Any, private val action: Int) : DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, position: Int) {
        when(action) {
            0 -> {
                val fragment = target as CalraZoDetailMenu
                // After dismissing, the menu's view must hold a TextView with id
                // calrazo_upgrade_firmware; a null view or a missing id makes the cast below
                // throw.
                dialogInterface.dismiss()
                (fragment.view?.findViewById<View>(R.id.calrazo_upgrade_firmware) as TextView).performClick()
            }
             else -> {
                 val activity = target as EverRecCardDeviceActivity
                 dialogInterface.dismiss()
                 activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
        }
    }
}
