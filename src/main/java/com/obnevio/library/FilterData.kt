/*
 * Wraps the list of filters carried inside a GetFiltersRsp payload.
 */
package com.obnevio.library

import androidx.annotation.Keep

@Keep
data class FilterData(
    val filters: List<Filter>
)
