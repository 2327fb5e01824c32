/*
 * Gson model holding the message and numeric code read from the "msg" and "code" keys.
 */
package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonResponse(
    @SerializedName("msg")
    val message: String,
    @SerializedName("code")
    val code: Int,
)
