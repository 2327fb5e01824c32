/*
 * Immutable pair of VIP and SVIP flags, both required at construction.
 */
package com.obnevio.home.constants

import androidx.annotation.Keep

@Keep
data class PaySuccessConfig(val vip: Boolean, val svip: Boolean)
