/*
 * Request naming a note's recording by guid, hash, media size and resource data type.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class IgnoreRequest(
    val noteGuid: String,
    val voiceHash: String,
    val mediaSize: Long,
    val resourceDataType: Int
)
