/*
 * Usage count against an allowed limit.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep

@Keep
data class LimitCountModel(var counter: Int, var limit: Int) {
    /**
     * Limit 10 and counter 3 give 7; negative once counter exceeds limit.
     */
    fun restTimes(): Int = limit - counter
}
