/*
 * Request body for followStatus, whose type defaults to 0 when omitted.
 */
package com.obnevio.noteReview.net.request

import androidx.annotation.Keep

@Keep
internal data class FollowStatusRequest(
    val type: Int = 0
)
