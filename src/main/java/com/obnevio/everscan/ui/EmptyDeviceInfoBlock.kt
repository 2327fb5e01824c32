/*
 * Singleton callback that accepts an EverScanDeviceInfo and does nothing with it.
 */
package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

internal object EmptyDeviceInfoBlock : Function1<EverScanDeviceInfo, Unit> {

  override fun invoke(p1: EverScanDeviceInfo) {
  }
}
