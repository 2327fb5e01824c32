/*
 * Request body that carries only a sessionId.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class RemoveRecordRequest(
    val sessionId: String
)
