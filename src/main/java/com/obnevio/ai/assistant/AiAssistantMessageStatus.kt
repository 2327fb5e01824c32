/*
 * Holds one assistant message's status as deserialized by Gson, with defaults filling absent
 * fields: ids empty, found false, everything else null. The key property bundles the three ids
 * into a single status key.
 */
package com.obnevio.ai.assistant

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AiAssistantMessageStatus(
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("assistantMessageId")
    val assistantMessageId: String = "",
    @SerializedName("clientRequestId")
    val clientRequestId: String = "",
    @SerializedName("found")
    val found: Boolean = false,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("stopReason")
    val stopReason: String? = null,
    @SerializedName("error")
    val error: AiAssistantStatusError? = null,
    @SerializedName("resumable")
    val resumable: Boolean? = null,
    @SerializedName("supersededBy")
    val supersededBy: String? = null,
    @SerializedName("finishedAt")
    val finishedAt: Long? = null,
    @SerializedName("updatedAt")
    val updatedAt: Long? = null
) {
    /**
     * The key is recomputed on every access, and when normalized() returns null a
     * default-constructed AiAssistantStatusKey is used instead, so key is never null.
     */
    val key: AiAssistantStatusKey
        get() = AiAssistantStatusKey(
            sessionId = sessionId,
            assistantMessageId = assistantMessageId,
            clientRequestId = clientRequestId
        ).normalized() ?: AiAssistantStatusKey()
}
