/*
 * Request with three required int fields and an optional version string.
 */
package com.obnevio.coupon.model.request

import androidx.annotation.Keep

@Keep
data class GetValidPromotionsReq(
    val appType: Int,
    val deviceType: Int,
    val promotionType: Int,
    val version: String? = null,
)
