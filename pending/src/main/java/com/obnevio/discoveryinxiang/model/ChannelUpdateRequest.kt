package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import se.a_2

/**
 * Holds only category ids, without the names or reminder fields of CategoryInfo.
 */
@Keep
data class ChannelUpdateRequest(
    @a_2("categoryIds") val categoryIds: List<Int>
)
