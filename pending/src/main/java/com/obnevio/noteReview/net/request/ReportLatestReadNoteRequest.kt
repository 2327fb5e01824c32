package com.obnevio.noteReview.net.request

import androidx.annotation.Keep
import com.airbnb.lottie.h0

/**
 * latestGuid has no default, so every caller must supply it.
 */
@Keep
internal data class ReportLatestReadNoteRequest(
    val type: Int = h0.d(1),
    val latestGuid: String
)
