package com.obnevio.everheadset.translate

import androidx.annotation.Keep

/**
 * Missing JSON fields become empty strings, not null.
 */
@Keep
data class TranslateItemText(
    @field:se.a_2("sn") val sn: String = "",
    @field:se.a_2("from") val from: String = "",
    @field:se.a_2("to") val to: String = "",
    @field:se.a_2("dst") val dst: String = "",
)
