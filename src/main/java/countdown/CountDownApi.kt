package countdown

import com.evernote.payment.countdown.model.GetCountDownRsp
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The discount countdown the cashier shows for a position ("yx_cashier" for the tool cashier).
 * Returns Response so that an HTTP error status does not throw: callers read body() and check its
 * code.
 */
interface CountDownApi {
    @GET("/third/marketing/restful/promotion/v1/getCountDown")
    suspend fun getCountDown(@Query("position") position: String): Response<GetCountDownRsp>
}
