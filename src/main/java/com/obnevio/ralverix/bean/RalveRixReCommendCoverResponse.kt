package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 推荐封面数据
 */
@Keep
data class RalveRixReCommendCoverResponse(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse,
    @SerializedName("coverCodeList")
    val coverCodeList: ArrayList<Int>
)
