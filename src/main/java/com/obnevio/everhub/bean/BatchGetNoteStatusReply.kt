/*
 * Holds a batch reply: a common response plus a map from string keys to note statuses, which may
 * be null.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep
import com.obnevio.discoveryinxiang.model.CommonResponse

@Keep
data class BatchGetNoteStatusReply(
        var commonResponse: CommonResponse,
        var noteStatusMap: Map<String, BlogNoteStatus>?
)
