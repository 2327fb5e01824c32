/*
 * Pairs a filter code with an option value, both nullable.
 */
package com.obnevio.library

import androidx.annotation.Keep

@Keep
data class SelectFilter(
    var code: String?,
    var optionValue: String?
)
