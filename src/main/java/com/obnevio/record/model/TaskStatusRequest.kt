/*
 * Asks for a task's status by noteGuid and integer taskType.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class TaskStatusRequest(
    val noteGuid: String,
    val taskType: Int
)
