/*
 * Holds a page's link metadata, two update timestamps and a rotation that defaults to zero.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class PageInfoBean(
    val meta: PageMetaDataBean,
    val dotUpdateTime: Long,
    val operaUpdateTime: Long,
    val degreeRotation: Int = 0
)
