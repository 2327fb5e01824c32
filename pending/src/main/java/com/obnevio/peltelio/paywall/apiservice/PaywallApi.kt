package com.obnevio.peltelio.paywall.apiservice

import com.obnevio.peltelio.paywall.model.PaywallInfo
import com.obnevio.peltelio.paywall.model.RegistrationInFreePeriodRequest
import com.obnevio.peltelio.paywall.model.RegistrationPeriodInfo
import fs.t_2
import yy.a_2
import yy.i_2
import yy.o_2

/**
 * Each call takes the account auth token, annotated with "auth". The last two calls return the
 * cached paywall model.
 */
interface PaywallApi {

    @o_2("third/limitation/freeTrialInfo")
    fun getFreeTrialInfo(@i_2("auth") token: String): t_2<PaywallInfo>

    @o_2("third/limitation/registrationInFreePeriod")
    fun registerInFreePeriod(@i_2("auth") token: String, @a_2 request: RegistrationInFreePeriodRequest): t_2<RegistrationPeriodInfo>

    @o_2("third/limitation/updateUserFreeTrial")
    fun updateFreeTrial(@i_2("auth") token: String): t_2<PaywallInfo>
}
