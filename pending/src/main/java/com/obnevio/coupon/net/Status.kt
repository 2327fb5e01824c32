package com.obnevio.coupon.net

import androidx.annotation.Keep
import se.a_2

/**
 * Kept through code shrinking; carries the response code and message.
 */
@Keep
data class Status(
    @a_2("code") val code: Int,
    @a_2("msg") val msg: String
)
