/*
 * Checks, one after another, that the device has BLE, that Bluetooth is on, that the nearby
 * permission is granted and that location feature access is allowed, and shows a prompt for the
 * first check that fails. checkBluetoothAndLocation returns true only when every check passes.
 * Callers act only then, and they retry on a later click once the user has responded.
 * showEnableBleDialog is its Bluetooth prompt and can also be called on its own. The
 * clearViewCache hook is called from onDestroyView, so subclasses that override it have their own
 * caches cleared there.
 */
package com.obnevio.calrazo.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as Logger

/**
 * Shared base for CalraZo screens: runs the Bluetooth and location checks and shows the related
 * dialogs.
 */
open class CalraZoBaseFragment : EvernoteFragment() {

    protected override fun getFragmentName(): String {
        // Uses the runtime class, so each subclass reports its own name.
        return javaClass.name
    }

    fun checkBluetoothAndLocation(): Boolean {

        var bleEnabled = true
        // Only the first failing step prompts the user: missing BLE shows a toast, and a missing
        // or disabled adapter shows the enable dialog; either way it returns false before
        // permissions are looked at.
        if (!requireActivity().packageManager
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        ) {
            bleEnabled = false
            ToastUtils.show(R.string.telmero_error_ble_not_supported)
        } else {
            val bluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            val bleAdapterOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled
            if (!bleAdapterOn) {
                bleEnabled = false
                showEnableBleDialog()
            }
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - calrazo bleEnabled = $bleEnabled")
        }

        if (!bleEnabled) {
            return false
        }

        if (!EvernoteUtils.hasNearbyPermission()) {
            // Requests the permission and returns false without waiting for the result, so the
            // caller must call again after the user answers.
            EvernoteUtils.requestNearbyPermission(requireActivity())
            return false
        }

        // check location feature access
        val resultCheckFeatureAccess = AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, getAccount())
        if (!resultCheckFeatureAccess) {
            val inflate = LayoutInflater.from(context).inflate(
                R.layout.everscan_enable_gps_dialog,
                null,
                false
            )
            val build = ENAlertDialogBuilder(context)
            // The dialog is cancelable, and its open button sends the user to the system location
            // settings.
            val dialog = build.setView(inflate).setCancelable(true).create()
            inflate.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener {
                dialog.dismiss()
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            inflate.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener { dialog.dismiss() }
            dialog.show()
            return false
        }
        return true
    }

    fun showEnableBleDialog() {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.calrazo_enable_ble_dialog,
            null,
            false
        )
        val builder = ENAlertDialogBuilder(context)
        val dialog = builder.setView(inflate).setCancelable(true).create()
        val openBle = inflate.findViewById<TextView>(R.id.calrazo_open_ble_tv)
        val cancel = inflate.findViewById<TextView>(R.id.calrazo_cancel_tv)
        openBle.setOnClickListener {
            dialog.dismiss()
            // Turns Bluetooth on straight from the dialog; the return value of enable is ignored,
            // so nothing is shown if it fails.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            bluetoothAdapter.enable()
        }
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private val viewCache : MutableMap<Int, View?> = mutableMapOf()

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun getDialogId(): Int {
        return 6675
    }

    /**
     * clearViewCache is open, so a subclass override runs here in place of clearing viewCache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
