/*
 * Gives each outcome a fixed integer, with zero for success and negative values otherwise.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class Result(val value: Int) {
    SUCCESS(0),
    PART_SUPPORT(-1),
    PARAM_INVALID(-2),
    UNKOWN_ERR(-99)
}
