/*
 * Both fields are nullable, so a response missing "commonResponse" or "freeTrialStatus" leaves
 * that field null.
 */
package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegistrationPeriodInfo(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse?,
    @SerializedName("freeTrialStatus")
    val freeTrialStatus: Int?,
)
