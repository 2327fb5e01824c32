package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 未知命令类型的原始响应，保留原始JSON
 *
 * @property cmd 命令类型
 * @property state 状态码
 * @property rawJson 原始JSON字符串
 */
@Keep
data class UnknownResponse(
    override val cmd: Int,
    override val state: Int,
    val rawJson: String
) : EverRecCardResponse()
