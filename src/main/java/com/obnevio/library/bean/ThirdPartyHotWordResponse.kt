package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * searchTime has no SerializedName key and stays mutable; words defaults empty.
 */
data class ThirdPartyHotWordResponse(
    @SerializedName("words")
    val words: List<String> = arrayListOf(),
    var searchTime: Long,
    @SerializedName("commonResponse")
    val commonResponse: ThirdPartyCommonResponse,
)
