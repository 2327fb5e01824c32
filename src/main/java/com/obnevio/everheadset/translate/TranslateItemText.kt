/*
 * Gson-mapped translation result with sn, from, to and dst fields, all defaulting to empty
 * strings; @Keep preserves it for reflection.
 */
package com.obnevio.everheadset.translate

import androidx.annotation.Keep

@Keep
data class TranslateItemText(
    @field:com.google.gson.annotations.SerializedName("sn") val sn: String = "",
    @field:com.google.gson.annotations.SerializedName("from") val from: String = "",
    @field:com.google.gson.annotations.SerializedName("to") val to: String = "",
    @field:com.google.gson.annotations.SerializedName("dst") val dst: String = "",
)
