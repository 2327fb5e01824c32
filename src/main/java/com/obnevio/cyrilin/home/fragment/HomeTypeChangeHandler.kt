/*
 * Passes the current firmware version and a pen type to the OTA check, using the cached current
 * device's type when no type is given.
 */
package com.obnevio.cyrilin.home.fragment

import app.ble.PenType
import com.obnevio.cyrilin.ble.BleDeviceCache

class HomeTypeChangeHandler(private val fragment: CyriLinHomeFragment) : (PenType?) -> Unit {

    override fun invoke(penType: PenType?) {
        val name = fragment.getDeviceInfoViewModel().firmwareVersion.value
        val type = penType ?: BleDeviceCache.getCurrentDevice().cyriLinType
        fragment.onOtaVersionChanged(name, type)
    }
}
