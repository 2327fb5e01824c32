/*
 * Holds an immutable pair of float coordinates, and equality compares both x and y.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class PointVO(
    val x: Float,
    val y: Float
)
