/*
 * Carries free and total device space and derives the used space and the used percentage from
 * them.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 查询设备容量响应
 */
@Keep
data class CapacityResponse(
    override val cmd: Int = 13,
    override val state: Int,
    val residueSpace: Long,  // 剩余空间
    val totalSpace: Long     // 总空间
) : EverRecCardResponse() {
    /**
     * 已使用空间
     */
    fun getUsedSpace(): Long = totalSpace - residueSpace

    /**
     * 已使用百分比
     */
    fun getUsedPercentage(): Float {
        // Avoids dividing by a zero or negative total.
        if (totalSpace <= 0) return 0f
        // For example, a total of 1000 with 250 free gives 75.
        return (getUsedSpace().toFloat() / totalSpace.toFloat()) * 100f
    }
}
