/*
 * Holds a publish reply that wraps only a common response.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep
import com.obnevio.discoveryinxiang.model.CommonResponse

@Keep
data class PublishClipperNoteReply(
        var commonResponse: CommonResponse
)
