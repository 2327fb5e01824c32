/*
 * Suspending wrapper around CyriLinDeviceInfo.getMarkerType, for callers that are already in a
 * coroutine.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

/**
 *@Description: 初始化设备型号
 */

suspend fun initMarkerTypeCoroutine() {
    CyriLinDeviceInfo.getMarkerType()
}
