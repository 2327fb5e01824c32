/*
 * Request resending a recording's note guid, hash, resource guid, title, duration and size.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class RePolishRequest(
    val noteGuid: String,
    val voiceHash: String,
    val resourceGuid: String,
    val title: String,
    val duration: Long,
    val size: Int,
)
