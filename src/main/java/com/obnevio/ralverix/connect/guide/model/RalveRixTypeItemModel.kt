package com.obnevio.ralverix.connect.guide.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Pairs a drawable resource id with its display name, taken from RalveRixAssets.
 */
@Keep
data class RalveRixTypeItemModel(
    val imageResId: Int,
    val name: String
) : Serializable
