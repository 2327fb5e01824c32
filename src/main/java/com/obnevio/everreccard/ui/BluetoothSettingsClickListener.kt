/*
 * Dialog button handler that, on any button, closes the dialog and then launches the system
 * Bluetooth settings screen from the home activity.
 */
package com.obnevio.everreccard.ui

import android.content.DialogInterface
import android.content.Intent

/**
 * 蓝牙设置点击监听器
 */
class BluetoothSettingsClickListener(
    val activity: EverRecCardHomeActivity
) : DialogInterface.OnClickListener {
    
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        
        // 打开系统蓝牙设置
        val intent = Intent("android.settings.BLUETOOTH_SETTINGS")
        activity.startActivity(intent)
    }
}
