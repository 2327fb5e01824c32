package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * WiFi连接状态 回复实体类（cmd 12）
 *
 * @property wifiState WiFi状态，0-已连接
 * @property wifiName 连接的WiFi名称
 */
@Keep
data class WifiStateResponse(
    override val cmd: Int = 12,
    override val state: Int,
    val wifiState: Int,
    val wifiName: String
) : EverRecCardResponse() {

    /** 是否已连接WiFi */
    val isWifiConnected: Boolean get() = wifiState == 0
}
