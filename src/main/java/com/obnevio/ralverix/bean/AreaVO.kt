/*
 * Pairs an integer mode with an ordered list of PointVO entries.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class AreaVO(
    val mode: Int,
    val point: List<PointVO>
)
