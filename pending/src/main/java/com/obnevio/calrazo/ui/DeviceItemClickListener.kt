/*
 * Handles a tap on one scanned-device row: it sets the row's scanning-circle image through the
 * fragment, then asks the fragment to bind that device.
 */
package com.obnevio.calrazo.ui

import android.bluetooth.BluetoothDevice
import android.view.View
import com.obnevio.utils.isRapidClick
import logging3.Timber as Logger

class DeviceItemClickListener(
    private val fragment: CalraZoScanningFragment,
    private val holder: CalraZoScanningFragment.ViewHolder,
    private val device: BluetoothDevice ) : View.OnClickListener{
    override fun onClick(view: View?) {
        // When isRapidClick() reports a repeat tap, the click is only logged and nothing is bound.
        if (isRapidClick()){
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - calrazo checkTwice true in click list item view")
            }
        } else {
            CalraZoScanningFragment.setScanningCircleImage(fragment, holder.scanningCircleView)
            CalraZoScanningFragment.bindDevice(fragment, device)
        }
    }
}
