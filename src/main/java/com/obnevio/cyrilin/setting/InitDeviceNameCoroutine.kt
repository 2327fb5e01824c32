/*
 * Suspending wrapper around CyriLinDeviceInfo.getMarkerDeviceName, for callers that are already in
 * a coroutine.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

suspend fun initDeviceNameCoroutine() {
    CyriLinDeviceInfo.getMarkerDeviceName()
}
