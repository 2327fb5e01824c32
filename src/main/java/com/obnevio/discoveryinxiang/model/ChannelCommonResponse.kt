/*
 * Status part of a channel response; getSuccess is true only when commonCode equals
 * ResponseCode.SUCCESS.flag.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelCommonResponse(
    @SerializedName("commonCode") val commonCode: String,
    @SerializedName("msg") val msg: String
) {
    fun getSuccess(): Boolean {
        return ResponseCode.SUCCESS.flag == commonCode
    }
}
