package com.obnevio.peltelio.ai.data.entity

import androidx.annotation.Keep

/**
 * AI请求信息。
 */
@Keep
data class AiRequestInfo(
    /**
     * 场景名称。
     */
    val scenarioName: String?,
    /**
     * 请求内容。
     */
    val input: String?,
    /**
     * 请求时指定的语种。
     */
    val language: String?,
    /**
     * 额外参数。
     */
    val params: String?
)
