package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 电池状态常量
 */
@Keep
object BatteryState {
    /** 充电中 */
    const val CHARGING = 110
}
