/*
 * Suspending pass-through that returns the Boolean from CyriLinDeviceInfo.factoryDataReset
 * unchanged.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

suspend fun resetFactoryDataCoroutine(): Boolean = CyriLinDeviceInfo.factoryDataReset()
