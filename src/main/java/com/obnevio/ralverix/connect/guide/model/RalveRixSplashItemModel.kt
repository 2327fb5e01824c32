/*
 * Holds one guide image entry, an image string with its link.
 */
package com.obnevio.ralverix.connect.guide.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RalveRixSplashItemModel(
    val itemImage: String,
    val itemLink: String
) : Serializable
