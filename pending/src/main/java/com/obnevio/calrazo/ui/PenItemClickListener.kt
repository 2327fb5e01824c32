/*
 * Click handler for one pen row in the scan list. A click flagged by ToastUtils2.isRepeatedClick
 * is logged and ignored; otherwise the row's scanning circle view is handed to the fragment before
 * binding to the row's device.
 */
package com.obnevio.calrazo.ui

import android.bluetooth.BluetoothDevice
import android.util.Log
import android.view.View
import app.print.ToastUtils2

internal class PenItemClickListener(private val adapter: CalraZoScanningFragment.PenListAdapter,
                                    private val holder: CalraZoScanningFragment.ViewHolder,
                                    private val device: BluetoothDevice) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ToastUtils2.isRepeatedClick) {
            val logger = logging3.Timber
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "[EVER_PIN] - " + "calrazo checkTwice true in click list item view")
            }
            return
        }
        adapter.scanningFragment.setScanningCircle(holder.scanningCircleView)
        adapter.scanningFragment.bindDevice(device)
    }
}
