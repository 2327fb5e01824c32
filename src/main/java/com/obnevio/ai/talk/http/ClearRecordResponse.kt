/*
 * Response that carries only an integer code, with no status or data.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class ClearRecordResponse(
    val code:Int
)
