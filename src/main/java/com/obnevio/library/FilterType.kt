/*
 * Enumerates two filter kinds, RADIO and SELECT, as named constants.
 */
package com.obnevio.library

import androidx.annotation.Keep

@Keep
enum class FilterType {
    RADIO,
    SELECT
}
