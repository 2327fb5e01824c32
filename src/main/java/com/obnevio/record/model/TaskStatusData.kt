/*
 * Holds task type, status and error code as raw integers, all defaulting to zero.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class TaskStatusData(
    val taskType: Int = 0,
    val status: Int = 0,
    val errorCode: Int = 0
)
