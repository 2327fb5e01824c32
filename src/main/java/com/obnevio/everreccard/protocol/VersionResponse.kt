package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 固件版本号 回复实体类（cmd 17）
 *
 * @property version 固件版本号
 */
@Keep
data class VersionResponse(
    override val cmd: Int = 17,
    override val state: Int,
    val version: String
) : EverRecCardResponse()
