/*
 * Immutable record pairing an index with a unit's id, type and description.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class HCFailedItem(
    val index: Int,
    val unitId: Int,
    val unitType: String?,
    val desc: String?
)
