/*
 * Holds the template list reply. status defaults to a new Status() and data defaults to null.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class GetAiSummaryTemplatesReply(
    val status: Status = Status(),
    val data: GetAiSummaryTemplatesData? = null
)
