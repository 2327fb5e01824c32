/*
 * One filter with its options; the two var fields carry the current selection.
 */
package com.obnevio.library

import androidx.annotation.Keep

@Keep
data class Filter(
    val name: String?,
    val code: String?,
    val type: String?,
    val options: List<FilterOption>?,
    var selectedOption: FilterOption? = null,
    var selectedRadio: Boolean? = null
)
