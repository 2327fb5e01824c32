package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** 状态查询请求，参数为 items。 */
@Keep
data class AiAssistantStatusRequest(
    @SerializedName("items")
    val items: List<AiAssistantStatusRequestItem>
)
