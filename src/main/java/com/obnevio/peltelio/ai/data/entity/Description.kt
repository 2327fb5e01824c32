package com.obnevio.peltelio.ai.data.entity

import androidx.annotation.Keep

/**
 * 请求描述信息。
 *
 * @param input 输入内容
 * @param context 上下文内容
 */
@Keep
data class Description(
    val input: String? = null,
    val context: String? = null
)
