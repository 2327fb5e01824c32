package com.obnevio.coupon.viewmodel

import androidx.annotation.Keep
import app.privilege.ResultCode
import com.evernote.util.AccountUtils
import com.obnevio.coupon.model.PromotionType
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.retrofit.manager.RetrofitManager
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/** The request of [PrivilegeCouponApi.getAvailableCouponsWithAllStatus]. */
@Keep
data class GetAvailableCouponsWithAllStatusReq(
    val productCode: String?,
    val promotionType: Int
)

/**
 * The user's coupons for a product in every state (used ones included, so that a coupon used on
 * an unpaid order can be offered again). inMaintain: the coupon service is under maintenance and
 * its code is not to be read.
 */
@Keep
data class GetAvailableCouponsWithAllStatusRsp(
    val code: ResultCode? = null,
    val message: String? = null,
    val userCoupons: MutableList<UserCoupon?>? = null,
    val inMaintain: Boolean = false
) {
    val isInMaintain: Boolean
        get() = inMaintain
}

internal interface PrivilegeCouponApi {
    @Headers("Content-Type: application/json")
    @POST("/third/coupon/restful/v1/getAvailableCouponsWithAllStatus")
    suspend fun getAvailableCouponsWithAllStatus(
        @Header("auth") auth: String,
        @Body request: GetAvailableCouponsWithAllStatusReq
    ): Response<GetAvailableCouponsWithAllStatusRsp>
}

/** The coupon queries of the tool cashier, sent with the signed-in user's token. */
internal class PrivilegeCouponService {
    /**
     * The user's coupons of [couponType] for product [productId]. An HTTP error or an empty answer
     * throws, so the caller reports it as a failed query.
     */
    suspend fun getAvailableCouponsWithAllStatus(
        productId: String?,
        couponType: PromotionType
    ): GetAvailableCouponsWithAllStatusRsp {
        val manager = RetrofitManager.getInstance()
        if (manager.retrofit == null) {
            manager.initRetrofit()
        }
        val response = manager.retrofit!!.create(PrivilegeCouponApi::class.java).getAvailableCouponsWithAllStatus(
            AccountUtils.accountManager().account.info.authToken ?: "",
            GetAvailableCouponsWithAllStatusReq(productId, couponType.value)
        )
        if (!response.isSuccessful) {
            throw IllegalStateException("getAvailableCouponsWithAllStatus failed: HTTP ${response.code()}")
        }
        return response.body() ?: throw IllegalStateException("getAvailableCouponsWithAllStatus: empty response")
    }
}

/** The cashier's coupon service. */
internal val privilegeCouponService = PrivilegeCouponService()
