/*
 * Retrofit endpoints for free-trial paywall data; every call is a POST with the auth token in the
 * "auth" header and returns an RxJava Observable.
 */
package com.obnevio.peltelio.paywall.apiservice

import com.obnevio.peltelio.paywall.model.PaywallInfo
import com.obnevio.peltelio.paywall.model.RegistrationInFreePeriodRequest
import com.obnevio.peltelio.paywall.model.RegistrationPeriodInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PaywallApi {

    @POST("third/limitation/freeTrialInfo")
    fun getFreeTrialInfo(@Header("auth") token: String): Observable<PaywallInfo>

    /**
     * The only endpoint here that sends a request body.
     */
    @POST("third/limitation/registrationInFreePeriod")
    fun registerInFreePeriod(@Header("auth") token: String, @Body request: RegistrationInFreePeriodRequest): Observable<RegistrationPeriodInfo>

    /**
     * Called by fetchPaywallInfo, while refreshPaywallInfo uses getFreeTrialInfo; both replies are
     * saved the same way.
     */
    @POST("third/limitation/updateUserFreeTrial")
    fun updateFreeTrial(@Header("auth") token: String): Observable<PaywallInfo>
}
