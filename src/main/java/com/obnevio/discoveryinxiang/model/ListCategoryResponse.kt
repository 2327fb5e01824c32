/*
 * Carries a category-list reply that Gson fills by reflection from the JSON keys mine, default and
 * commonResponse.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ListCategoryResponse(
    @SerializedName("mine") val mine: List<Int>,
    @SerializedName("default") val default: List<CategoryInfo>,
    @SerializedName("commonResponse") val commonResponse: ChannelCommonResponse
)
