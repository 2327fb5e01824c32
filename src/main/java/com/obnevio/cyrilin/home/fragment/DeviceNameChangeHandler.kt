/*
 * Applies a reported device name to the cache and redraws the switch fragment's device list,
 * acting only while the marker flow is in the ReadyToTalk state.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState

class DeviceNameChangeHandler(private val fragment: CyriLinSwitchFragment) : (String?) -> Unit {

    override fun invoke(it: String?) {
        val markerState = MarkerStatusControllerComponent.markerStateFlow.value
        if (markerState is BleConnectionState.ReadyToTalk) {
            var deviceCached = BleDeviceCache.findDeviceByMac(markerState.bleDevice.mac)
            // Null names, uncached devices and unchanged names are skipped, so the list is
            // refreshed only on a real rename.
            if (it != null && deviceCached != null && deviceCached.name != it) {
                BleDeviceCache.updateName(it)
                // 刷新一次
                fragment.updateDeviceList()
            }
        }
    }
}
