/*
 * Fetches the coupons usable for a product code and the recommended coupon, running the request on
 * the IO dispatcher and applying the result on the main thread. The private request helper creates
 * Retrofit only when the manager has none yet and sends the account auth token, or an empty string
 * if it is null. Any Throwable the helper catches is logged and turned into a null response. On
 * the main thread, a response is dropped if its product code no longer matches the selected SKU. A
 * null response clears the available list and sets both the selected and used coupon to null.
 */
package com.obnevio.coupon.viewmodel

import coupon.api.CouponApi
import com.evernote.util.AccountUtils
import com.obnevio.coupon.model.request.GetAvailableCouponWithRecommendReq
import com.obnevio.coupon.model.respone.GetAvailableCouponWithRecommendRsp
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

/**
 * 查询可用的优惠的，同步请求
 */
internal suspend fun ToolCashierVM.fetchAvailableCouponWithRecommendSuspendLambda(productCode: String){
    // Request errors do not escape here, because the helper catches them and returns null.
    val response = withContext(Dispatchers.IO) {
        getAvailableCouponWithRecommendRequestLambda(productCode)
    }

    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "fetchAvailableCouponWithRecommend() response: ${GsonUtils.gson.toJson(response)}")
    }
    // The SKU check and the writes to the three values run together on the main dispatcher.
    // Example: the request for SKU A finishes after B was selected, so nothing is updated.
    withContext(Dispatchers.Main) {
        if (this@fetchAvailableCouponWithRecommendSuspendLambda.selectedSkuCode.value != productCode){
            // 这时候已经切换了sku，当前的请求的响应就是过期的了，不处理
            return@withContext
        }

        // 更新可用的优惠（coupon）数据
        availableCoupons.value = response?.userCoupons ?: arrayListOf()
        // 更新选中的coupon数据
        selectedCoupon.value = response?.recommendCoupon
        // 记录实际使用了的coupon
        usedCoupon.value = response?.recommendCoupon
    }
}

/**
 * 请求可用的优惠，失败时记录日志并返回null
 */
private suspend fun getAvailableCouponWithRecommendRequestLambda(productCode: String): GetAvailableCouponWithRecommendRsp? {
    val req = GetAvailableCouponWithRecommendReq(productCode)
    try {
        val manager = RetrofitManager.getInstance()
        if (manager.retrofit == null) {
            manager.initRetrofit()
        }
        val retrofit = manager.retrofit
        // If initRetrofit leaves retrofit null, the !! throws here and the catch below returns
        // null.
        return retrofit!!.create(CouponApi::class.java).getAvailableCouponWithRecommend(
            AccountUtils.accountManager().account.info.authToken ?: "",
            req
        ).body()
    } catch (e: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, e, "fetchAvailableCouponWithRecommend() init retrofit throw exception:::")
        }
    }
    return null
}
