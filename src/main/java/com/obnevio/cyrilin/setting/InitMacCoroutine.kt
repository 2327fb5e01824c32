/*
 * Suspending wrapper around CyriLinDeviceInfo.initMac, for callers that are already in a
 * coroutine.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

suspend fun initMacCoroutine() {
    CyriLinDeviceInfo.initMac()
}
