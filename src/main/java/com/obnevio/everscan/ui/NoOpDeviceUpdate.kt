/*
 * A device-info update function whose invoke leaves the info unchanged.
 */
package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

internal object NoOpDeviceUpdate : (EverScanDeviceInfo) -> Unit {
  override fun invoke(notifyDataChange: EverScanDeviceInfo) {
  }
}
