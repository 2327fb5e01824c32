/*
 * Open base response holding a result code, message and user coupon list, all null by default.
 */
package com.obnevio.coupon.model.respone

import androidx.annotation.Keep

import app.privilege.ResultCode

@Keep
open class CommonCouponRsp(
    val code: ResultCode? = null,
    val message: String? = null,
    val userCoupons: MutableList<UserCoupon>? = null
)
