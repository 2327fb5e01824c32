/*
 * Pairs a category id with pagination for a single-channel request.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class SingleChannelRequest(
    val categoryId: Int,
    val pagination: NotePagination
)
