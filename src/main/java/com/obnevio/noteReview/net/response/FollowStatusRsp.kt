/*
 * Wraps a status and the follow and binding flags; both default to null.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

@Keep
data class FollowStatusRsp(
    val status: Status? = null,
    val data  : FollowStatusData? = null
)
