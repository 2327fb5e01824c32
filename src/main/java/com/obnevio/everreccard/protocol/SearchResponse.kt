package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 搜索设备 回复实体类（cmd 1）
 *
 * @property name 设备名称
 * @property address 设备地址
 * @property productType 产品型号
 */
@Keep
data class SearchResponse(
    override val cmd: Int = 1,
    override val state: Int,
    val name: String,
    val address: String,
    val productType: String
) : EverRecCardResponse()
