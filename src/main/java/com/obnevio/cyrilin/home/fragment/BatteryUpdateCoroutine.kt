package com.obnevio.cyrilin.home.fragment

//电池剩余电量
internal fun CyriLinHomeFragment.updateBatteryRemain(batteryRemainPercent: Int?) = bindMarkerBatteryRemain(batteryRemainPercent)
