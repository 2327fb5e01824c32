/*
 * Holds the code and message that SaveRecordResponse.success() checks.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class Status(
    val code: Int,
    val msg: String,
)
