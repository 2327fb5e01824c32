package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

/**
 * Does nothing to the device info it receives.
 */
private object NoOpDeviceInfoAction : (EverScanDeviceInfo) -> Unit {
    override fun invoke(receiver: EverScanDeviceInfo) {
    }
}
