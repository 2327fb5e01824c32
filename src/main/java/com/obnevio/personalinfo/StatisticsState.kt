/*
 * Immutable view state where total stays null until a count is loaded.
 */
package com.obnevio.personalinfo

data class StatisticsState(
    val range: TimeRange = TimeRange.LAST_7_DAYS,
    val loading: Boolean = false,
    val total: Long? = null,
    val error: Boolean = false
)
