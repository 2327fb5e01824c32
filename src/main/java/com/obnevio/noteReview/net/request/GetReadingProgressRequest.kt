/*
 * Body for getReadingProgress, with a type and a guid list that defaults to empty.
 */
package com.obnevio.noteReview.net.request

import androidx.annotation.Keep

@Keep
internal data class GetReadingProgressRequest(
    val type: Int = 0,
    val guid: List<String> = emptyList()
)
