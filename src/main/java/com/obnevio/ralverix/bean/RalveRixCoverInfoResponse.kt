package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 返回所有封面类型下的封面列表
 */
@Keep
data class RalveRixCoverInfoResponse(
    @JsonField("commonResponse")
    val commonResponse: CommonResponse,
    @JsonField("map")
    val map: RalveRixAllCoverBean
)
