/*
 * Retrofit service with one suspend call. It POSTs the request as a JSON body with the caller's
 * User-Agent header and returns the parsed response, which may be null.
 */
package app.payment

import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentRsp
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface SuperVipDisplayApi {

    @Headers("Content-Type: application/json")
    @POST("/third/payment/LoadAndroidDisplayData/super")
    suspend fun loadDisplayData(
        @Header("User-Agent") ua: String,
        @Body request: LoadAndroidDisplayDataForSuperVipRequest
    ): SuperVipPaymentRsp?
}
