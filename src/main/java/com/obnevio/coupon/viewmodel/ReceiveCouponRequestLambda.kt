package com.obnevio.coupon.viewmodel

import coupon.api.CouponApi
import com.obnevio.coupon.model.request.ReceiveCouponReq
import com.obnevio.coupon.model.respone.ReceiveCouponRep
import com.obnevio.retrofit.manager.RetrofitManager

/**
 *  领取优惠的接口
 *  @see [CouponApi.receiveCoupon]
 */
internal suspend fun receiveCouponRequestLambda(pid: Int): ReceiveCouponRep? {
    val req = ReceiveCouponReq(pid)
    val manager = RetrofitManager.getInstance()
    if (manager.retrofit == null) {
        manager.initRetrofit()
    }
    val retrofit = manager.retrofit
    // Unlike the fetch path, exceptions here reach the caller. A null from com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() is sent as an
    // empty string.
    return retrofit!!.create(CouponApi::class.java).receiveCoupon(
        com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
        req
    ).body()
}
