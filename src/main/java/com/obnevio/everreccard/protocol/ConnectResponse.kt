/*
 * Connect-command reply adding connection flag, device name and address to the shared cmd and
 * state codes.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 连接响应
 */
@Keep
data class ConnectResponse(
    override val cmd: Int = EverRecCardCmd.CMD_CONNECT,
    override val state: Int,
    /** 连接状态，"true" 表示已连接 */
    val connectState: String,
    /** 设备名称 */
    val name: String,
    /** 设备地址 */
    val address: String
) : EverRecCardResponse() {
    
    /**
     * Exact, case-sensitive string match, so "True" or "1" gives false.
     */
    fun isConnected(): Boolean = connectState == "true"
}
