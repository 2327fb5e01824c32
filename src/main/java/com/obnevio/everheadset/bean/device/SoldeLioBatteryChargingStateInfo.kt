/*
 * Holds three integer charging states for the left pod, right pod and pod box, each starting at 0.
 */
package com.obnevio.everheadset.bean.device

import androidx.annotation.Keep

/**
 * 电池充电状态
 */
@Keep
class SoldeLioBatteryChargingStateInfo {
    var leftPodChargingState: Int = 0

    var rightPodChargingState: Int = 0

    var podBoxChargingState: Int = 0
}
