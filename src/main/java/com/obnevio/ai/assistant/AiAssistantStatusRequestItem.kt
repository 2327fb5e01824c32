package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 状态查询请求样本。
 */
@Keep
data class AiAssistantStatusRequestItem(
    @SerializedName("sessionId")
    val sessionId: String? = null,

    @SerializedName("assistantMessageId")
    val assistantMessageId: String? = null,

    @SerializedName("clientRequestId")
    val clientRequestId: String? = null
)
