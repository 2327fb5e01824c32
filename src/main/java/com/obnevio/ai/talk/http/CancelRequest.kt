/*
 * Request body with a required request_id; app_type defaults to 14 when not given.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class CancelRequest(
    val app_type: Int = 14,
    val request_id: String
)
