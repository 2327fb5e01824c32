/*
 * Handles the server reply to a bind request for one Bluetooth pen and steers the scanning screen
 * from its code. PEN_BINDED and ACCOUNT_BINDED_PIN stop scanning and show a failure dialog whose
 * confirm button only dismisses it. MY_PEN and SUCCESS take the same path: save the device with
 * the reply's activation and expiry times, log, then ask the view model to connect to the device's
 * address. Any other code shows the reply message as a toast and stops scanning.
 */
package com.obnevio.calrazo.ui

import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.lifecycle.Observer
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.bean.BindResultBean
import com.obnevio.everscan.StatusCode

internal class BindResultObserver<T>(private val scanningFragment: CalraZoScanningFragment, private val device: BluetoothDevice) : Observer<Any> {
    override fun onChanged(it: Any) {
        val result = it as BindResultBean
        if (result.code == StatusCode.PEN_BINDED.id) {
            //device binded
            scanningFragment.setScanning(false)
            ENAlertDialogBuilder(scanningFragment.context)
                    .setCancelable(true)
                    .setTitle(R.string.calrazo_connect_fail)
                    .setMessage(R.string.calrazo_tip_device_already_binded)
                    .setPositiveButton(R.string.confirm, DeviceBoundDismissListener)
                    .show()
        } else if (result.code == StatusCode.ACCOUNT_BINDED_PIN.id) {
            //account binded
            scanningFragment.setScanning(false)
            ENAlertDialogBuilder(scanningFragment.context)
                    .setCancelable(true)
                    .setTitle(R.string.calrazo_connect_fail)
                    .setMessage(R.string.calrazo_tip_account_already_binded)
                    .setPositiveButton(R.string.confirm, AccountBoundDismissListener)
                    .show()
        } else if (result.code == StatusCode.MY_PEN.id) {
            // A device that reports no name is saved as EverREC.
            scanningFragment.saveDevice(device.address, device.name
                    ?: "EverREC", result.activeTime, result.expireTime)
            val logger = logging3.Timber
            // The message is logged only when INFO is loggable for this logger.
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "[EVER_PIN] - calrazo connectPen connectGatt")
            }
            // When the fragment has no view model this call is skipped, so the device stays saved
            // but no connection is started.
            scanningFragment.getViewModel()?.connectDevice(device.address, true)
        } else if (result.code == StatusCode.SUCCESS.id) {
            scanningFragment.saveDevice(device.address, device.name
                    ?: "EverREC", result.activeTime, result.expireTime)
            val logger = logging3.Timber
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "[EVER_PIN] - calrazo connectPen connectGatt")
            }
            scanningFragment.getViewModel()?.connectDevice(device.address, true)
        } else {
            // Codes matched by none of the branches above, including unknown ones, end here.
            ToastUtils.show(result.msg, 1)
            scanningFragment.setScanning(false)
        }
    }
}
