/*
 * Holds one TaskStatusData plus a detailList of further entries; both default to empty values.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class TaskStatusReplyData(
    val data: com.obnevio.record.model.TaskStatusData = com.obnevio.record.model.TaskStatusData(),
    val detailList: List<com.obnevio.record.model.TaskStatusData> = emptyList()
)
