/*
 * Request body carrying one optional product code, null by default.
 */
package com.obnevio.coupon.model.request

import androidx.annotation.Keep

@Keep
data class GetAvailableCouponWithRecommendReq(
    val productCode: String? = null
)
