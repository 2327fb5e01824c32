/*
 * Hands each received device name, together with a resolved pen type, to the fragment's
 * version-change handler.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.BleDeviceCache

//设备名，版本号和类型
internal class DeviceNameTypeObserver(private val homeFragment: CyriLinHomeFragment) : (String?) -> Unit {
    override operator fun invoke(deviceName: String?) {
        // The cached current device's type is used only when the view model holds no pen type.
        val type = homeFragment.getDeviceInfoViewModel().penType.value
            ?: BleDeviceCache.getCurrentDevice().cyriLinType
        homeFragment.onOtaVersionChanged(deviceName, type)
    }
}
