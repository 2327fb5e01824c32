package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 用户按键事件通知数据
 */
@Keep
data class ButtonEventResponse(
    override val cmd: Int = 8,
    override val state: Int,
    val event: Int       // 用户按键事件
) : EverRecCardResponse()
