/*
 * Body for reportLatestReadNote, where latestGuid has no default, so every caller must supply it.
 */
package com.obnevio.noteReview.net.request

import androidx.annotation.Keep

@Keep
internal data class ReportLatestReadNoteRequest(
    val type: Int = 0,
    val latestGuid: String
)
