/*
 * Four named negative integer codes, kept from shrinking by @Keep.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class Desc(val value: Int) {

    VALUE_NEG_101(-101),
    VALUE_NEG_102(-102),
    VALUE_NEG_103(-103),
    VALUE_NEG_104(-104)
}
