/*
 * Filter-list request whose source and type default to 2 and 6.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class GetFiltersRequest(
        val materialSource: Int = 2,
        val materialType: Int = 6
)
