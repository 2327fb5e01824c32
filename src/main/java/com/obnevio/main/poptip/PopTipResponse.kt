/*
 * Response model pairing a code and message with a Result.
 */
package com.obnevio.main.poptip

import androidx.annotation.Keep

@Keep
data class PopTipResponse(
    val code: Int,
    val message: String,
    val result: Result
)
