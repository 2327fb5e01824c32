/*
 * Gson model of the status reply; resolvedItems gives one list whichever shape arrived.
 */
package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** 状态查询响应；兼容 data 包装与直接 items 形态。 */
@Keep
data class AiAssistantStatusResponse(
    @SerializedName("items")
    val items: List<AiAssistantMessageStatus> = emptyList(),

    @SerializedName("data")
    val data: AiAssistantStatusData? = null,

    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("error")
    val error: AiAssistantStatusError? = null
) {
    /**
     * Top-level items win when non-empty; otherwise data's items are used, or an empty list when
     * data is absent.
     */
    val resolvedItems: List<AiAssistantMessageStatus>
        get() = items.ifEmpty { data?.items.orEmpty() }
}
