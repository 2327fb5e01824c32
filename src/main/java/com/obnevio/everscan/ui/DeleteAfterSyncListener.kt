/*
 * Reacts to the delete-after-sync switch. It records an analytics event, stores the new state on
 * the fragment's device info and upserts that device. If the device has a TCP connection, it is
 * also set as the current connected device.
 */
package com.obnevio.everscan.ui

import android.widget.CompoundButton
import logging3.Timber as Logger
import com.obnevio.everscan.ScanEventTracker
import com.obnevio.everscan.device.EverScanDeviceManager

internal class DeleteAfterSyncListener(
  private val fragment: ScanDetailFragment
) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    ScanEventTracker.trackScanDetail(fragment, if (isChecked) "delete_data_on" else "delete_data_off")
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - " + "everscan detail isChecked = $isChecked")
    }
    run {
      // deviceInfo must be non-null, or each `!!` throws. The flag is set before upsertDevice so
      // that the stored record carries the new value.
      fragment.deviceInfo!!.deleteAfterSync = isChecked
      EverScanDeviceManager.upsertDevice(fragment.deviceInfo!!)

      // A device without a TCP connection is only upserted and is not made current.
      if (fragment.deviceInfo!!.tcpConnected) {
        EverScanDeviceManager.setCurrentConnectedDevice(fragment.deviceInfo!!)
      }
    }
  }
}
