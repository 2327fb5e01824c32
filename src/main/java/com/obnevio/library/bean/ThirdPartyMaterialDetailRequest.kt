package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * 素材详情获取接口入参
 */
data class ThirdPartyMaterialDetailRequest(
    @SerializedName("materialType") val materialType: ThirdPartyMaterialType, // 素材类型
    @SerializedName("id") val id: String,
)
