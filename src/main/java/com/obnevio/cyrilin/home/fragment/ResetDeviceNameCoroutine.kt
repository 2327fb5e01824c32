package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity

/**
 * 恢复默认名称
 */
internal suspend fun resetDeviceName(entity: CyriLinDeviceInfoEntity) = CyriLinDeviceInfo.setMarkerDeviceName(CyriLinDeviceInfoEntity.getDefaultName(entity.isMarkerPlus))
