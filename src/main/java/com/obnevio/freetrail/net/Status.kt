/*
 * Gson maps a response's status object, an integer code and a msg text, into this class.
 */
package com.obnevio.freetrail.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Status(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
)
