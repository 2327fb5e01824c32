package com.obnevio.record.model

import androidx.annotation.Keep

/** 自定义热词返回值 */
@Keep
data class SaveHotWordsReply(
    val status: Status = Status(),
)
