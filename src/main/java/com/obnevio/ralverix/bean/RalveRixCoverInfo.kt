package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import java.util.ArrayList

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 笔封面
 */
@Keep
data class RalveRixCoverInfo(
    @JsonField("coverInfoList")
    val coverInfoList: ArrayList<CoverDetailInfo>,
    @JsonField("typeCode")
    val typeCode: Int,
    @JsonField("defaultCoverCode")
    val defaultCoverCode: Int
)
