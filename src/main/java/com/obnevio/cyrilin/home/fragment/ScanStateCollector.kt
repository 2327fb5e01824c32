/*
 * Handles each connection state the fragment collects. On a disconnect it connects straight to any
 * pending device, and every state refreshes the connect button and device list.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState
import kotlinx.coroutines.flow.FlowCollector

class ScanStateCollector(private val fragment: CyriLinSwitchFragment) :
    FlowCollector<BleConnectionState> {
    override suspend fun emit(value: BleConnectionState) {
        if (value is BleConnectionState.Disconnected) {
            fragment.pendingDevice?.let { device: CyriLinDeviceInfoEntity ->
                MarkerStatusControllerComponent.directConnect(device.mac)
                // Cleared so later disconnects do not reconnect until another device is pending.
                fragment.pendingDevice = null
            }
        }
        fragment.updateConnectButton()
        fragment.updateDeviceList()
    }
}
