/*
 * Holds AI usage counts. In hasQuota, counter must stay strictly below limit unless the limit is
 * unlimited.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class AiUsageCounterData(
    val counter: Int,
    val limit: Int,
    val durationUnit: String,
    val aiVip: Boolean,
    val serviceLevel: String
) {
    /**
     * 是否还有AI额度（limit 为 -10000 时视为有额度）
     */
    fun hasQuota(): Boolean {
        // For example, with counter 5, limit 5 gives false, limit 6 gives true.
        return limit == -10000 || limit > counter
    }
}
