/*
 * Holds the usage counter reply. Both status and data are nullable, so callers must check them
 * before use.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class AiUsageCounterReply(
    val status: Status?,
    val data: AiUsageCounterData?
)
