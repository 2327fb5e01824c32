package com.obnevio.ralverix.bean

import androidx.annotation.Keep

/**
 * One page of a multi-page upload (/third/pen/uploadMultiPages): the page image as a data url that
 * the server may use until imageTimeout (epoch ms), and the upload time as yyyyMMddHHmmss.
 * Kept from shrinking so its field names survive in the JSON.
 */
@Keep
data class UploadPageDataRequest(
        val noteBookId: String,
        val page: Int,
        val pageGuid: String?,
        val thumbnailList: List<String>,
        val url: String?,
        val uploadTime: String,
        val imageTimeout: Long
)
