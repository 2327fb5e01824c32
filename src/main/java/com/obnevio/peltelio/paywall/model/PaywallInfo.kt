/*
 * Gson model of a paywall response: a nested CommonResponse, the free-trial status, start and end
 * times, the trial period, and a list of PeltelioPaywallData read from the "data" key.
 */
package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallData
import com.google.gson.annotations.SerializedName

@Keep
data class PaywallInfo(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse,
    @SerializedName("freeTrialStatus")
    val freeTrialStatus: Int,
    @SerializedName("startTime")
    val startTime: Long,
    @SerializedName("endTime")
    val endTime: Long,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedName("data")
    val paywallData: List<PeltelioPaywallData>
)
