/*
 * A receiver function that overwrites activeTime and expireTime on any EverScanDeviceInfo it is
 * applied to, using the two values fixed at construction.
 */
package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

private class DeviceTimesUpdater(private val activeTime: Long, private val expireTime: Long) :
    Function1<EverScanDeviceInfo, Unit> {
    override fun invoke(receiver: EverScanDeviceInfo) {
        receiver.activeTime = activeTime
        receiver.expireTime = expireTime
    }
}
