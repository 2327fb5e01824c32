/*
 * Wraps a single boolean refresh flag in a value object.
 */
package com.obnevio.discoveryinxiang.model

data class RefreshRecommend(
    val refresh: Boolean
)
