package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 查询电池信息响应
 */
@Keep
data class BatteryResponse(
    override val cmd: Int = 6,
    override val state: Int,
    val cbc: Int           // 是否在充电中（110为充电中，其他为电池电量百分比）
) : EverRecCardResponse() {
    /**
     * 电池电量百分比
     */
    fun getBatteryPercentage(): Int = if (isCharging()) -1 else cbc

    /**
     * 是否在充电中
     */
    fun isCharging(): Boolean = cbc == BatteryState.CHARGING
}
