package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import se.a_2

@Keep
data class ChannelCommonResponse(
    @a_2("commonCode") val commonCode: String,
    @a_2("msg") val msg: String
) {
    /**
     * True only when commonCode equals ResponseCode.SUCCESS.flag exactly.
     */
    fun getSuccess(): Boolean {
        return ResponseCode.SUCCESS.flag == commonCode
    }
}
