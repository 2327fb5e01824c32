/*
 * Holds a read-only preview reply: two snapshot URL fields, a title, a description and srcTags,
 * all nullable, plus a non-null common response.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep
import com.obnevio.discoveryinxiang.model.CommonResponse

@Keep
data class PreviewBlogNoteReply(
        val snapshotUrl: String?,
        val title: String?,
        val description: String?,
        val srcTags: String?,
        val commonResponse: CommonResponse,
        val snapshotUrlV2: String?
)
