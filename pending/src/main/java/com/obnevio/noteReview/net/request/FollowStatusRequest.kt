package com.obnevio.noteReview.net.request

import androidx.annotation.Keep
import com.airbnb.lottie.h0

@Keep
internal data class FollowStatusRequest(
    val type: Int = h0.d(1)
)
