/*
 * Passes a tap on a scanning list row to ScanningActivity.onDeviceClicked with the row's holder
 * and position.
 */
package com.obnevio.everscan.ui

import android.view.View
import com.obnevio.utils.isRapidClick
import logging3.Timber as Logger

/**
 * Click listener for a device list item; ignores rapid repeated clicks.
 */
class DeviceItemClickListener(
  private val activity: ScanningActivity,
  private val viewHolder: ScanningActivity.DeviceHolder,
  private val position: Int
) : View.OnClickListener {
  override fun onClick(v: View?) {
    // Taps that isRapidClick flags are logged and dropped before onDeviceClicked runs.
    if (isRapidClick()) {
      if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - everscan checkTwice true in click list item view")
      }
      return
    }
    ScanningActivity.onDeviceClicked(
        activity,
        viewHolder,
        position
    )
  }
}
