/*
 * Links a page to nullable previous and next page guids, with a delete flag that defaults to
 * false.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class PageMetaDataBean(
    val pageGuid: String,
    val prePageGuid: String?,
    val nextPageGuid: String?,
    val isDelete: Boolean = false
)
