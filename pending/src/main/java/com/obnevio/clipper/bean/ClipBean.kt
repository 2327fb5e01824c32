package com.obnevio.clipper.bean

import androidx.annotation.Keep

import se.a_2

/**
 * imageSources defaults to null, not an empty list; only title is mutable.
 */
@Keep
data class ClipBean(
    @a_2("title")
    var title: String = "",
    @a_2("content")
    val content: String = "",
    @a_2("baseURL")
    val baseURL: String = "",
    @a_2("imageSources")
    val imageSources: List<String>? = null
)
