/*
 * Request carrying a single required promotion id, with no default.
 */
package com.obnevio.coupon.model.request

import androidx.annotation.Keep

@Keep
data class ReceiveCouponReq(
    val promotionId: Int,
)
