/*
 * Pairs a nullable ThirdPartyMaterial with the status block reporting how the request went.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartyDetailResponse(
    @SerializedName("data")
    val data: ThirdPartyMaterial?,
    @SerializedName("commonResponse")
    val commonResponse: ThirdPartyCommonResponse
)
