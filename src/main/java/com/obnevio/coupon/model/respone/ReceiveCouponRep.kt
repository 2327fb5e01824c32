/*
 * A response for receiving a coupon that adds no members to CommonCouponRsp.
 */
package com.obnevio.coupon.model.respone

import androidx.annotation.Keep

@Keep
class ReceiveCouponRep : CommonCouponRsp()
