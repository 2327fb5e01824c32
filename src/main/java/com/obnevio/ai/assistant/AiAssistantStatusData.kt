/*
 * Gson wrapper for a list of message statuses, where an absent items field yields an empty list.
 */
package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AiAssistantStatusData(
    @SerializedName("items")
    val items: List<AiAssistantMessageStatus> = emptyList()
)
