/*
 * Holds the remaining battery values for the left pod, right pod and pods box.
 */
package com.obnevio.everheadset.bean.device

import androidx.annotation.Keep

/**
 * 电池剩余电量
 */
@Keep
class SoldeLioBatteryRemainingInfo {
    //默认-1 代表未获取到蓝牙设备的电量
    var leftPodBatteryRemaining: Int = -1
    var rightPodBatteryRemaining: Int = -1
    var podsBoxBatteryRemaining: Int = -1

    /**
     * Puts all three fields back to the same -1 they start with.
     */
    fun reset() {
        leftPodBatteryRemaining = -1
        rightPodBatteryRemaining = -1
        podsBoxBatteryRemaining = -1
    }
}
