package com.obnevio.honorCollect.model

import androidx.annotation.Keep

/**
 * One item of a collected unit (MaterialWithRel.contents): its type and either a file or text, and
 * for a video the tags marked in it.
 */
@Keep
data class Content(
    val mimeType: String? = null,
    val fileUri: String? = null,
    val textContent: String? = null,
    val videoTag: List<VideoTag>? = null
)
