package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 返回所有封面类型下的封面列表
 */
@Keep
data class RalveRixAllCoverBean(
    @JsonField("0")
    val classic: RalveRixCoverInfo? = null,
    @JsonField("1")
    val pocket: RalveRixCoverInfo? = null,
    @JsonField("2")
    val copyBook: RalveRixCoverInfo? = null,
    @JsonField("3")
    val writingBoard: RalveRixCoverInfo? = null,
    @JsonField("4")
    val coil: RalveRixCoverInfo? = null,
    @JsonField("5")
    val writingBoard2: RalveRixCoverInfo? = null,
    @JsonField("6")
    val b5: RalveRixCoverInfo? = null,
    @JsonField("7")
    val ralveRix: RalveRixCoverInfo? = null,
    @JsonField("8")
    val sample: RalveRixCoverInfo? = null
)
