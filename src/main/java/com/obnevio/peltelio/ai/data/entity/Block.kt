package com.obnevio.peltelio.ai.data.entity

import androidx.annotation.Keep

/**
 * AI返回的内容块。
 *
 * @param requestId 请求ID
 * @param aiBlockId 文本块ID
 * @param blockType 文本块类型
 * @param other 额外信息
 * @param originText 原始文本
 * @param text AI生成内容
 */
@Keep
data class Block(
    val requestId: String? = null,
    val aiBlockId: String? = null,
    val blockType: String? = null,
    val other: String? = null,
    val originText: String? = null,
    val text: String? = null
)
