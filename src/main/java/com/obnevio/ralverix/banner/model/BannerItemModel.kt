/*
 * Immutable banner entry of four strings, Java-serializable as a whole.
 */
package com.obnevio.ralverix.banner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BannerItemModel(
    val url: String,
    val link: String,
    val id: String,
    val expire: String
) : Serializable
