package com.obnevio.ralverix.bean

import androidx.annotation.Keep

/**
 * 添加页数据的载体
 */
@Keep
data class CreatePageData(
    val pageGuid: String,
    val degreeRotation: Int
)
