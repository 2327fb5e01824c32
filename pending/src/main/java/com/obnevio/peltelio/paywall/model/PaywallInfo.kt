package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallData
import se.a_2

/**
 * The list sits under key data, not paywallData; commonResponse is non-null here but nullable in
 * RegistrationPeriodInfo.
 */
@Keep
data class PaywallInfo(
    @a_2("commonResponse")
    val commonResponse: CommonResponse,
    @a_2("freeTrialStatus")
    val freeTrialStatus: Int,
    @a_2("startTime")
    val startTime: Long,
    @a_2("endTime")
    val endTime: Long,
    @a_2("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @a_2("data")
    val paywallData: List<PeltelioPaywallData>
)
