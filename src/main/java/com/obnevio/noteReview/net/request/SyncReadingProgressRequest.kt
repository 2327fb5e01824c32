/*
 * Body for syncReadingProgress. Callers must always pass the ReadingProgress list, and @Keep keeps
 * the field names for JSON.
 */
package com.obnevio.noteReview.net.request

import androidx.annotation.Keep
import com.obnevio.noteReview.net.response.ReadingProgress

@Keep
internal data class SyncReadingProgressRequest(
    val type: Int = 0,
    val readingProgresses: List<ReadingProgress>
)
