/*
 * Serializable pair of guide image URL and link, parsed from configuration.
 */
package com.obnevio.cyrilin.guide.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CyriLinGuideItemModel(
    val imageUrl: String,
    val itemLink: String
): Serializable
