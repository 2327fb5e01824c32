/*
 * Carries a clip's title, content, base URL and image sources; @SerializedName pins each JSON key.
 */
package com.obnevio.clipper.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Only title is mutable, and imageSources defaults to null.
 */
@Keep
data class ClipBean(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("baseURL")
    val baseURL: String = "",
    @SerializedName("imageSources")
    val imageSources: List<String>? = null
)
