/*
 * Mutable model for one incremental chunk of a streamed completion, with Gson mapping the
 * snake_case JSON keys.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * completion流式文本流
 */
@Keep
class CompletionTextStream {
    /**
     * 增量返回的生成内容
     */
    var text: String? = null

    /**
     * 生成时间的时间戳
     */
    var created: Long = 0

    /**
     * 会话结束原因
     */
    @SerializedName("finish_reason")
    var finishReason: String? = null
    /**
     * Message that goes with finishReason.
     */
    @SerializedName("finish_reason_msg")
    var finishReasonMsg: String? = null

    /**
     * Matched blocked-word spans; null when the field is absent.
     */
    @SerializedName("blocked_words")
    var blockedWords: List<BlockedWords>? = null

    /**
     * 本次请求request_id
     */
    @SerializedName("request_id")
    var requestId: String? = null
}
