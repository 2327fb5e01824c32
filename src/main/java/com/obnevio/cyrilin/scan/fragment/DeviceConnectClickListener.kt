/*
 * Handles a tap on a scanned device row by asking the fragment to connect to that device, passing
 * the row's root view. Nothing happens when the fragment already holds a connectMac.
 */
package com.obnevio.cyrilin.scan.fragment

import android.view.View
import com.clj.fastble.data.BleDevice
import logging3.Timber as Logger

class DeviceConnectClickListener(
    private val fragment: CyriLinScanningFragment,
    private val viewHolder: CyriLinScanningFragment.ViewHolder,
    private val device: BleDevice
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A non-null connectMac blocks any new connect request, so repeated taps only write a
        // debug log.
        if (fragment.connectMac != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "currentIntentConnectMac != null")
            }
            return
        }
        fragment.handleConnectMarker(
            view = viewHolder.rootView,
            bleDevice = device
        )
    }
}
