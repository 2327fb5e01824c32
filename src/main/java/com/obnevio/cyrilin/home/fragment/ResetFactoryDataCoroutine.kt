package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

/**
 * 恢复出厂设置
 */
internal suspend fun resetMarkerFactoryData() = CyriLinDeviceInfo.factoryDataReset()
