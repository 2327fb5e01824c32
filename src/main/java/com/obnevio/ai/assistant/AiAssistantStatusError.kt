/*
 * Holds the error code and message of a status, which default to zero and empty when absent.
 */
package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AiAssistantStatusError(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = ""
)
