package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

import se.a_2

/**
 * Keep stops shrinking from removing or renaming this class and its fields.
 */
@Keep
data class ListCategoryResponse(
    @a_2("mine") val mine: List<Int>,
    @a_2("default") val default: List<CategoryInfo>,
    @a_2("commonResponse") val commonResponse: ChannelCommonResponse
)
