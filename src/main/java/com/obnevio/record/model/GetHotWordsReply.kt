/*
 * Reply holding a status, which defaults to Status(), and optional hot-words data.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class GetHotWordsReply(
    val status: Status = Status(),
    val data: GetHotWordsData? = null
)
