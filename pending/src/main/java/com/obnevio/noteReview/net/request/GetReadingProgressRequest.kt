package com.obnevio.noteReview.net.request

import androidx.annotation.Keep
import com.airbnb.lottie.h0

@Keep
internal data class GetReadingProgressRequest(
    val type: Int = h0.d(1),
    val guid: List<String> = emptyList()
)
