package com.obnevio.everheadphone.ui.fragment.base

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.engine.gnome.GnomeClickHandler
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import dialog.DismissListener
import dialog.SettingsOpenListener
import logging3.Timber as b_2
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

open class SoldeLioBaseFragment : EvernoteFragment() {

    /**
     * This is a plain field, reachable from Java without accessors. It is emptied in onDestroyView
     * so cached views do not outlive their hierarchy.
     */
    @JvmField
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Returns true only when BLE is supported and enabled, the hasNearbyPermission() check passes, and the
     * account has LOCATION feature access. Each false path shows its own prompt and returns
     * immediately without waiting for the user.
     */
    fun ensureBleAndGpsReady(): Boolean {
        val enabled: Boolean
        if (!requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(R.string.telmero_error_ble_not_supported)
            enabled = false
        } else {
            val bluetoothManager: BluetoothManager =
                requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter
            if (adapter != null && adapter.isEnabled) {
                enabled = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !EvernoteUtils.hasNearbyPermission()) {
                // From S on, the enable request needs the nearby-devices permission, so ask for it first.
                EvernoteUtils.requestNearbyPermission(requireActivity())
                enabled = false
            } else {
                // Launches the system enable request and returns false at once. The caller has to
                // check again after the user answers.
                startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                enabled = false
            }
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(
                4,
                null,
                null,
                name_SCAN_PEN + "calrazo bleEnabled = $enabled"
            )
        }
        if (!enabled) return false

        // Runs only once Bluetooth is on. When hasNearbyPermission() fails, one of three prompts is shown
        // depending on shouldShowPermissionRationale and the SDK level, and the method returns false.
        if (!EvernoteUtils.hasNearbyPermission()) {
            if (requireActivity().shouldShowPermissionRationale()) {
                // Below Android S the app shows its own settings dialog. From S on, showPermissionDialog handles
                // it instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.ever_gps_title)
                        .setMessage(R.string.ever_gps_content)
                        .setPositiveButton(
                            R.string.ever_gps_setting,
                            SettingsOpenListener(this)
                        )
                        .setNegativeButton(
                            R.string.cancel,
                            DismissListener.INSTANCE
                        )
                        .show()
                } else {
                    requireActivity().showPermissionDialog()
                }
            } else {
                EvernoteUtils.requestNearbyPermission(requireActivity())
            }
            return false
        }

        // Access is checked per account. A denial shows a cancelable custom dialog rather than a
        // system prompt.
        if (!AccountUtils.features().checkFeatureAccess(
                FeatureGate.FeatureType.LOCATION,
                account
            )
        ) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.everscan_enable_gps_dialog,
                null,
                false
            )
            val dialog: Dialog = ENAlertDialogBuilder(context).setView(view).setCancelable(true).create()
            view.findViewById<TextView>(R.id.everscan_open_gps_tv)
                .setOnClickListener {
                    // Closes the prompt, then opens the system location settings.
                    dialog.dismiss()
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            view.findViewById<TextView>(R.id.everscan_cancel_tv)
                .setOnClickListener(GnomeClickHandler(dialog, 8))
            dialog.show()
            return false
        } else {
            return true
        }
    }

    open override fun getFragmentName(): String {
        return javaClass.name
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open override fun getDialogId(): Int {
        return 0x1BD5
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the cache is emptied once the view is torn down.
        clearViewCache()
    }

    companion object {
        private const val name_SCAN_PEN = "[SCAN_PEN] - "
    }
}
