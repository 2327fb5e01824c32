package com.obnevio.peltelio.ai.data.entity

import androidx.annotation.Keep

/**
 * AI请求结果。
 *
 * @param blockList AI返回内容
 * @param prevRequestInfo 上一次请求的信息
 */
@Keep
data class AIResult(
    val blockList: List<Block>? = null,
    val prevRequestInfo: PrevRequestInfo? = null
)
