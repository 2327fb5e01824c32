/*
 * Claims a promotion by pid. On success, it posts the returned list as the recommended coupons and
 * shows the receive prompt only when that list is non-empty. It then records the pid as shown and
 * rewrites the stored not-shown list without it. A Left result is only logged.
 */
package com.obnevio.coupon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evernote.util.AccountUtils
import com.obnevio.coupon.controller.CouponPromotionController
import com.obnevio.coupon.model.PromotionType
import com.obnevio.utils.WithoutAccountPrefs
import either.Either
import logging3.Timber as Logger

/**
 * 领取优惠的方法
 * @see [ToolCashierVM.receiveCoupon]
 */
internal suspend fun ToolCashierVM.receiveCouponLambda(pid: Int,type: PromotionType){
    val response = receiveCouponSuspend(pid)
    if (response is Either.Right) {
        val data = response.b
        // 替换优惠列表（未使用的优惠列表）
        (recommendedCoupons as MutableLiveData).postValue(data)
        needShowReceiveCoupon.postValue(data.isNotEmpty())
        //领取成功，存储已展示的pid
        CouponPromotionController.savePidToShowPidList(type,pid)
        val list = CouponPromotionController.getNotShownPidList(type)
        // When the list is empty, nothing is written back.
        if (list.isNotEmpty()) {
            list.remove(pid)
            // Example key for user id 42 and a type with ordinal 1:
            // "42_1_coupon_cashier_promos_not_show".
            WithoutAccountPrefs.putList("${AccountUtils.accountManager().account.info.userId}_${type.ordinal}_coupon_cashier_promos_not_show", list)
        }
    }
    if (response is Either.Left){
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, response.a, "ToolCashierVM receiveCoupon() receiveCouponSuspend() $type,failed::")
        }
    }
}
