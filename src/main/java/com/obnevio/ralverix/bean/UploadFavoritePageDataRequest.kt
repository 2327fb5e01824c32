/*
 * Describes one favourite page upload, where pageGuid, area and image may be null and the view
 * size defaults to 176 by 250.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class UploadFavoritePageDataRequest(
    val notebookGuid: String,
    val page: Int,
    val pageGuid: String?,
    val area: List<AreaVO>?,
    val image: String?,
    val noteTitle: String,
    val time: Long,
    val type: Int,
    val viewSizeWidth: Int = 176,
    val viewSizeHeight: Int = 250,
)
