package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import se.a_2

/**
 * Both fields are nullable, unlike in PaywallInfo, so readers must handle null.
 */
@Keep
data class RegistrationPeriodInfo(
    @a_2("commonResponse")
    val commonResponse: CommonResponse?,
    @a_2("freeTrialStatus")
    val freeTrialStatus: Int?,
)
