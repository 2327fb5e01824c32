package com.obnevio.peltelio.ai.utils

import androidx.annotation.Keep

/**
 *Description: ai助手相关的apollo数据
 */
@Keep
data class AiAssistantApolloConfig(
    val phone: Phone
)
