/*
 * Declares two Retrofit POST calls to the A/B test service: one joins an experiment and one
 * fetches its winning group. Each sends a JSON body with User-Agent and auth headers, and returns
 * an RxJava Observable of the parsed result.
 */
package com.obnevio.abtest

import okhttp3.RequestBody
import io.reactivex.Observable as Observable2
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ExperimentApi {
    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/participate/experiment")
    fun participateExperiment(
        @Header("User-Agent") userAgent: String,
        @Header("auth") devToken: String,
        @Body requestBody: RequestBody
    ): Observable2<ExperimentResult>

    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/win/group")
    fun winGroup(
        @Header("User-Agent") userAgent: String,
        @Header("auth") devToken: String,
        @Body requestBody: RequestBody
    ): Observable2<WinGroupResult>
}
