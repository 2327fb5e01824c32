/*
 * Gson-mapped response status: msg, integer code and protoCode, each bound to the same-named JSON
 * key.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonResponse(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("protoCode")
    val protoCode: String
)
