package com.obnevio.coupon.net

import androidx.annotation.Keep
import se.a_2

/**
 * Kept through code shrinking so the status field stays as declared.
 */
@Keep
data class CouponRep(
    @a_2("status") val status: Status
)
