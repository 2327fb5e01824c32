/*
 * Immutable failure record with a result code, start and end times, and description fields.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class HCFailed(
    val version: String? = null ,
    val result: Int,
    val startTime: Long,
    val endTime: Long,
    val failedDesc: FailedDesc?,
    val failedSumm: String?,
)
