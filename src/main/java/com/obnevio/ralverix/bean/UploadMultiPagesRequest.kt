package com.obnevio.ralverix.bean

import androidx.annotation.Keep

/**
 * Wraps several UploadPageDataRequest entries in one request; an empty list is accepted.
 */
@Keep
data class UploadMultiPagesRequest(
    val request: List<UploadPageDataRequest>
)
