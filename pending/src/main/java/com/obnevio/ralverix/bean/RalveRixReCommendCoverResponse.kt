package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import se.a_2

/**
 * 推荐封面数据
 */
@Keep
data class RalveRixReCommendCoverResponse(
    @a_2("commonResponse")
    val commonResponse: CommonResponse,
    @a_2("coverCodeList")
    val coverCodeList: ArrayList<Int>
)
