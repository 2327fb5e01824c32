package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import se.a_2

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
    @a_2("finish_reason")
    var finishReason: String? = null
    @a_2("finish_reason_msg")
    var finishReasonMsg: String? = null

    /**
     * Nullable, so callers must handle a missing list as well as an empty one.
     */
    @a_2("blocked_words")
    var blockedWords: List<BlockedWords>? = null

    /**
     * 本次请求request_id
     */
    @a_2("request_id")
    var requestId: String? = null
}
