/*
 * Pairs a Status with its TaskStatusReplyData payload; the defaults let it be built without
 * arguments.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class TaskStatusReply(
    val status: com.obnevio.record.model.Status = com.obnevio.record.model.Status(),
    val data: com.obnevio.record.model.TaskStatusReplyData = com.obnevio.record.model.TaskStatusReplyData()
)
