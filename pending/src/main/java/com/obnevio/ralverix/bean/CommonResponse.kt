package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import se.a_2

/**
 * Unlike CommonResponseBean, every field here is a non-null constructor value.
 */
@Keep
data class CommonResponse(
    @a_2("msg")
    val msg: String,
    @a_2("code")
    val code: Int,
    @a_2("protoCode")
    val protoCode: String
)
