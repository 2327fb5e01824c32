package com.obnevio.coupon.viewmodel

import com.obnevio.coupon.model.respone.CommonCouponRsp

/** The coupon calls of the tool cashier. */
internal object PrivilegeCouponNetManager {
    /**
     * Receives the coupons of promotion [couponId] for the signed-in user through the coupon
     * service's receiveCoupon; null when the server answered without a body. Failures throw.
     */
    suspend fun receiveCoupon(couponId: Int): CommonCouponRsp? = receiveCouponRequestLambda(couponId)
}
