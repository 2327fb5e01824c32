/*
 * Response pairing a plain int code with an optional promotion list.
 */
package com.obnevio.coupon.model.respone

import androidx.annotation.Keep

@Keep
data class GetValidPromotionsRep(
    val code: Int,
    val marketingPromotions:MutableList<MarketingPromotion>? = null
)
