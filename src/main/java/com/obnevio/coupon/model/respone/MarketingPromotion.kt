/*
 * Data for one marketing promotion: its id, platform and promotion type, name, start and end
 * times, and a link. Only the id and the two times are required.
 */
package com.obnevio.coupon.model.respone

import androidx.annotation.Keep
import com.obnevio.coupon.model.PromotionPlatformType
import com.obnevio.coupon.model.PromotionType

@Keep
data class MarketingPromotion(
    val promotionId: Int, //营销活动的唯一ID
    val platformType: PromotionPlatformType? = null,
    val promotionType: PromotionType? = null,
    val promotionMame: String? = null,
    val startTime: Long,
    val endTime: Long,
    val promotionUrl: String? = null
)
