/*
 * Holds three resource ids for an entrance ad: its title, its content and its image.
 */
package com.obnevio.ralverix.view.adapter

import androidx.annotation.Keep

@Keep
data class RalveRixEntranceAdBean(
    val titleRes: Int,
    val contentRes: Int,
    val imgRes: Int
)
