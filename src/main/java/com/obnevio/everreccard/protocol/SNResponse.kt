package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * SN序列号 回复实体类（cmd 7）
 *
 * @property sn SN序列号
 */
@Keep
data class SNResponse(
    override val cmd: Int = 7,
    override val state: Int,
    val sn: String
) : EverRecCardResponse()
