/*
 * Holds an activity type (default 1) and an optional session id; @Keep guards it against
 * shrinking.
 */
package com.obnevio.freetrail.model

import androidx.annotation.Keep

@Keep
data class Redeem7DayProRequest(
    val activityType: Int = 1,
    val sessionId: String? = null
)
