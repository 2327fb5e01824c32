/*
 * Declares suspend Retrofit calls for the coupon and promotion endpoints. Each call posts a JSON
 * body with an auth header and returns the raw Response, so callers must check the HTTP status and
 * a possibly null body themselves.
 */
package coupon.api

import com.obnevio.coupon.model.request.GetAvailableCouponWithRecommendReq
import com.obnevio.coupon.model.request.GetValidPromotionsReq
import com.obnevio.coupon.model.request.ReceiveCouponReq
import com.obnevio.coupon.model.respone.GetAvailableCouponWithRecommendRsp
import com.obnevio.coupon.model.respone.GetValidPromotionsRep
import com.obnevio.coupon.model.respone.ReceiveCouponRep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 优惠券Api
 */
interface CouponApi {
    /**
     * The token goes in a header literally named auth; the request object is serialized by the
     * converter configured on the Retrofit instance that creates this interface.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/coupon/restful/v1/receiveCoupon")
    suspend fun receiveCoupon(
        @Header("auth") auth: String,
        @Body request: ReceiveCouponReq,
    ): Response<ReceiveCouponRep>

    @Headers("Content-Type: application/json")
    @POST("/third/marketing/restful/promotion/v1/getValidPromotions")
    suspend fun getValidPromotions(
        @Header("auth") auth: String,
        @Body request: GetValidPromotionsReq,
    ): Response<GetValidPromotionsRep>

    /**
     * Same contract as the calls above: the suspend function runs on the caller's coroutine and
     * yields the Response itself rather than throwing on an HTTP error code.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/coupon/restful/v1/getAvailableCouponWithRecommend")
    suspend fun getAvailableCouponWithRecommend(
        @Header("auth") auth: String,
        @Body request: GetAvailableCouponWithRecommendReq,
    ): Response<GetAvailableCouponWithRecommendRsp>
}
