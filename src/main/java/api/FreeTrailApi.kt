package api

import com.obnevio.freetrail.model.Redeem7DayProRequest
import com.obnevio.freetrail.net.SevenDayFreeTrailRep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The 7-day Pro trial of the membership service. Both calls send the session in the "auth"
 * header and return the response unthrown, so callers check the body's status code.
 */
interface FreeTrailApi {

    /** Whether the account may still take the trial. */
    @Headers("Content-Type: application/json")
    @POST("/third/membership/restful/v1/checkSevenDayFreeTrail")
    suspend fun checkSevenDayFreeTrail(
        @Header("auth") auth: String
    ): Response<SevenDayFreeTrailRep>

    /** Takes the trial for the account. */
    @Headers("Content-Type: application/json")
    @POST("/third/membership/restful/v1/redeem7DayPro")
    suspend fun redeem7DayPro(
        @Header("auth") auth: String,
        @Body request: Redeem7DayProRequest
    ): Response<SevenDayFreeTrailRep>
}
