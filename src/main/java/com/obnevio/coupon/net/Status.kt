/*
 * Data class for a reply status read from JSON: an integer code and a message.
 */
package com.obnevio.coupon.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Status(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String
)
