package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * 热搜词/推荐词请求入参
 */
data class ThirdPartyMaterialHotWordsRequest(
    @SerializedName("type") val type: Int,
)
