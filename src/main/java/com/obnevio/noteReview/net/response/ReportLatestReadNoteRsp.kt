/*
 * Carries the reply to a latest-read-note report, holding only a nullable status.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

@Keep
data class ReportLatestReadNoteRsp(
    val status: Status?
)
