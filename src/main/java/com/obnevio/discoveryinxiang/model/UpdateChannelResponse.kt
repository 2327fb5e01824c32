/*
 * Gson-mapped reply whose only field is the commonResponse status block; @Keep keeps it intact
 * through code shrinking.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
data class UpdateChannelResponse(
    @JsonKey("commonResponse")
    val commonResponse: ChannelCommonResponse
)
