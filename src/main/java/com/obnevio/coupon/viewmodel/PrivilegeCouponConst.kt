package com.obnevio.coupon.viewmodel

import com.obnevio.coupon.model.CouponStatus

/**
 * The coupon states the cashier tells apart: a coupon already used on an order (REDEEM) and one
 * that can still be applied (ACTIVE).
 */
object PrivilegeCouponConst {
    @JvmField
    val COUPON_STATUS_USED: CouponStatus = CouponStatus.REDEEM

    @JvmField
    val COUPON_STATUS_AVAILABLE: CouponStatus = CouponStatus.ACTIVE
}
