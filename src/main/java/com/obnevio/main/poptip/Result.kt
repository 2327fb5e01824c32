/*
 * Result payload carrying one flag, showTips; kept from shrinking.
 */
package com.obnevio.main.poptip

import androidx.annotation.Keep

@Keep
data class Result(
    val showTips: Boolean
)
