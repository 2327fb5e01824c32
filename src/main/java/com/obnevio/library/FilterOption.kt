/*
 * One filter choice: a display name and the value used to identify it.
 */
package com.obnevio.library

import androidx.annotation.Keep

@Keep
data class FilterOption(
    val optionName: String?,
    val optionValue: String?
)
