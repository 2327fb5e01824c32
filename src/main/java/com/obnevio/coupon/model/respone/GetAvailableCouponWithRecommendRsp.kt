/*
 * Adds one recommended coupon; the constructor leaves inherited fields null.
 */
package com.obnevio.coupon.model.respone

import androidx.annotation.Keep

@Keep
class GetAvailableCouponWithRecommendRsp(
     val recommendCoupon : UserCoupon? = null
) :CommonCouponRsp()
