/*
 * Writes the new name to the marker device and returns whether that succeeded.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

internal class SaveDeviceNameTask(private val name: String) {

    suspend operator fun invoke(): Boolean {
        return CyriLinDeviceInfo.setMarkerDeviceName(name)
    }
}
