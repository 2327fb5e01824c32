/*
 * Carries the reply to a reading-progress sync, holding only a status that defaults to null.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

@Keep
data class SyncReadingProgressRsp(
    val status: Status? = null
)
