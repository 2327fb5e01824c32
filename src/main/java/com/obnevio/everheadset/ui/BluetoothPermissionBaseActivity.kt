/*
 * Base activity that gates a Bluetooth LE feature behind hardware, adapter, nearby-permission and
 * location-access checks. Subclasses call checkBluetoothAndLocation and go on only when it returns
 * true. The class keeps no state between calls, so each call checks everything again and may build
 * and show a new dialog.
 */
package com.obnevio.everheadset.ui

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.ui.ComboClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.clipper.ClickDispatcher
import logging3.Timber as Logger

/**
 * 蓝牙权限授权界面基类
 *
 */
abstract class BluetoothPermissionBaseActivity : EvernoteFragmentActivity() {

    /**
     * 先检查 CalraZo 设备的 bluetooth 和 location。
     */
    fun checkBluetoothAndLocation(): Boolean {
        // Checks run in a fixed order: BLE hardware, adapter on, hasNearbyPermission(), then the account's
        // LOCATION feature. The first failure shows its own toast, dialog or request and returns
        // false.
        val bleEnabled: Boolean
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {//系统不支持蓝牙功能
            ToastUtils.show(R.string.telmero_error_ble_not_supported)
            bleEnabled = false
        } else {
            // A null adapter counts the same as a disabled adapter and leads to the
            // enable-Bluetooth dialog.
            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter
            if (adapter != null && adapter.isEnabled) {
                bleEnabled = true
            } else {
                // The view is inflated with no parent and is not attached, because the dialog
                // created below takes it through setView.
                val dialogContentView = LayoutInflater.from(this).inflate(R.layout.calrazo_enable_ble_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this)
                    .setView(dialogContentView)
                    .setCancelable(true)
                    .create()

                val openBleTV: TextView = dialogContentView.findViewById(R.id.calrazo_open_ble_tv)
                val cancelTV: TextView = dialogContentView.findViewById(R.id.calrazo_cancel_tv)

                // The open button gets ComboClickListener with the dialog, this activity and 1;
                // the cancel button gets ClickDispatcher with the dialog and 2.
                openBleTV.setOnClickListener(ComboClickListener(dialog, this, 1))
                cancelTV.setOnClickListener(ClickDispatcher(dialog, 2))
                dialog.show()
                bleEnabled = false
            }
        }
        // The log line is built only when INFO is loggable.
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - calrazo bleEnabled = $bleEnabled")
        }
        // Because a false bleEnabled returns first, the permission request and the location dialog
        // are never shown on top of the Bluetooth dialog in the same call.
        return if (!bleEnabled) {//没有开启蓝牙
            false
        } else if (!EvernoteUtils.hasNearbyPermission()) {
            //没有正确权限，申请权限
            EvernoteUtils.requestNearbyPermission(this)
            // The permission request is only started here; its result is not awaited, so this call
            // still returns false.
            false
        } else if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)) {
            //定位不可用，提示去设置
            val dialogContentView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
            val gpsTitle: TextView = dialogContentView.findViewById(R.id.tv_location_title)
            val gpsContent: TextView = dialogContentView.findViewById(R.id.tv_location_content)
            val openGPSTV: TextView = dialogContentView.findViewById(R.id.everscan_open_gps_tv)
            gpsTitle.text = getString(R.string.ever_gps_title)
            gpsContent.text = getString(R.string.ever_gps_content)
            openGPSTV.text = getString(R.string.ever_gps_setting)
            val dialog = ENAlertDialogBuilder(this)
                .setView(dialogContentView)
                .setCancelable(true)
                .create()

            // The settings button gets ActionClickListener with the dialog, this activity and 0;
            // cancel gets DismissDialogListener with the dialog and 0.
            openGPSTV.setOnClickListener(ActionClickListener(dialog, this, 0))
            val cancelTV: TextView = dialogContentView.findViewById(R.id.everscan_cancel_tv)
            cancelTV.setOnClickListener(DismissDialogListener(dialog, 0))
            dialog.show()
            false
        } else {
            true
        }
    }
}
