package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

// Leaves the device info untouched.
internal object SkipDeviceInfoAction : (EverScanDeviceInfo) -> Unit {
    /**
     * Fits any device-info callback slot where nothing should happen.
     */
    override fun invoke(info: EverScanDeviceInfo) {}
}
