/*
 * Handles the auto-delete switch on the scan detail screen. It tracks the choice, saves
 * deleteAfterSync on the fragment's device info through the device manager, and, if that device is
 * TCP-connected, hands the same info to setCurrentConnectedDevice.
 */
package com.obnevio.everscan.ui

import android.widget.CompoundButton
import com.obnevio.everscan.EverScanTracker
import com.obnevio.everscan.device.EverScanDeviceManager
import logging3.Timber as Logger

class AutoDeleteCheckListener(
  private val fragment: ScanDetailFragment
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    EverScanTracker.trackDetailsPage(fragment, if (isChecked) "delete_data_on" else "delete_data_off")
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - everscan detail isChecked = $isChecked")
    }
    // 快速修改设置内容
    EverScanDeviceManager.addDevice(
        fragment.deviceInfo.apply {
          // The fragment's own deviceInfo is changed in place, so the tcpConnected check below
          // sees the saved flag.
          deleteAfterSync = isChecked
        }
    )

    if (fragment.deviceInfo.tcpConnected) {
      if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - ScanDetailFragment mAutoDeleteSyncedData onChheckChanged")
      }
      EverScanDeviceManager.setCurrentConnectedDevice(fragment.deviceInfo)
    }
  }
}
