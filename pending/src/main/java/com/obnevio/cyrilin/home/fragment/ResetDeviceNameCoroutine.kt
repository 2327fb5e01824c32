package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity

/**
 * 恢复默认名称
 */
internal suspend fun resetDeviceName(entity: CyriLinDeviceInfoEntity) = CyriLinDeviceInfo.setDeviceName(CyriLinDeviceInfoEntity.getDefaultName(entity.isMarkerPlus))
