/*
 * Retrofit declarations for the membership and payment endpoints, each returning an RxJava
 * Observable. Product lookup and the two auto-renew calls authenticate with an "auth" header,
 * while the SKU feature and Alipay/WeChat unsign calls use "auth-token", so callers must send the
 * right header for each call.
 */
package com.obnevio.paymentNewV2.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface MembershipApi {

    /**
     * Retrofit substitutes productCode into the URL path and URL-encodes it by default.
     */
    @GET("third/product/v1/products/vo/{productCode}")
    @Headers(value = ["Content-Type: text/plain"])
    fun getActiveProductVo(
        @Header("auth") auth: String,
        @Path("productCode") productCode: String
    ): Observable<GetActiveProductVoReply>

    @POST("third/payment/unsign/aliPay")
    fun unsignAliPay(
        @Header("auth-token") token: String
    ): Observable<AliPayAndroidUnsignReply>

    @POST("third/payment/getSkuFeature")
    fun getSkuFeature(
        @Header("auth-token") token: String,
        @Body body: GetSkuFeatureRequest
    ): Observable<GetSkuFeatureReply>

    @POST("third/payment/unsign/wxPay")
    fun unsignWxPay(
        @Header("auth-token") token: String
    ): Observable<WxPayAndroidUnsignReply>

    /**
     * Reports the user's auto-renewal state for the member type in the body.
     */
    @POST("third/membership/restful/v1/getUserAutorenew")
    fun getUserAutorenew(
        @Header("auth") authToken: String,
        @Body body: GetUserAutorenewRequest
    ): Observable<GetUserAutorenewReply>


    @POST("third/membership/restful/v1/cancelMembershipAutorenew")
    fun cancelMembershipAutorenew(
        @Header("auth") authToken: String,
        @Body body: CancelMembershipAutorenewRequest
    ): Observable<CancelMembershipAutorenewReply>
}
