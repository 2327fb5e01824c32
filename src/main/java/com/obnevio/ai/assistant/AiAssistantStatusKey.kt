/*
 * Holds the identifiers for one status lookup; normalized trims and GUID-checks them, and isValid
 * only asks whether normalized found a usable form.
 */
package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 状态查询键：优先使用 sessionId + assistantMessageId，缺失时回退到 clientRequestId。
 */
@Keep
data class AiAssistantStatusKey(

    @SerializedName("sessionId")
    val sessionId: String = "",

    @SerializedName("assistantMessageId")
    val assistantMessageId: String = "",

    @SerializedName("clientRequestId")
    val clientRequestId: String = ""
) {
    internal fun isValid(): Boolean {
        return normalized() != null
    }

    /**
     * Checks the raw field; on a key returned by normalized it is true only for the
     * clientRequestId branch.
     */
    internal fun usesClientRequestId(): Boolean {
        return this.clientRequestId.isNotEmpty()
    }

    internal fun normalized(): AiAssistantStatusKey? {
        val sessionId = sessionId.trim()
        val assistantMessageId = assistantMessageId.trim()
        // The result carries only the pair, leaving clientRequestId empty.
        if (WorkspaceUtils.isValidGuid(sessionId) && WorkspaceUtils.isValidGuid(assistantMessageId)) {
            return AiAssistantStatusKey(
                sessionId = sessionId,
                assistantMessageId = assistantMessageId
            )
        }

        // Reached when either id of the pair fails the GUID check.
        val clientRequestId = clientRequestId.trim()
        if (WorkspaceUtils.isValidGuid(clientRequestId)) {
            return AiAssistantStatusKey(clientRequestId = clientRequestId)
        }

        // Neither form is a GUID, so isValid returns false.
        return null
    }
}
