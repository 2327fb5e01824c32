/*
 * Calls CyriLinDeviceInfo.getDeviceIsAutoScreenOn from a suspend context and does not use any
 * result.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

suspend fun awakeCoroutine() {
    CyriLinDeviceInfo.getDeviceIsAutoScreenOn()
}
