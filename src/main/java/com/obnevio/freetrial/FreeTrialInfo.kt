/*
 * Models the free-trial response: an optional CommonResponse plus status, times, start, end and
 * period values, each bound to its JSON key and defaulting to null or zero.
 */
package com.obnevio.freetrial

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.obnevio.peltelio.paywall.model.CommonResponse

@Keep
data class FreeTrialInfo(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse? = null,
    @SerializedName("freeTrialStatus")
    val freeTrialStatus: Int = 0,
    @SerializedName("freeTrialTimes")
    val freeTrialTimes: Int = 0,
    @SerializedName("startTime")
    val startTime: Long = 0L,
    @SerializedName("endTime")
    val endTime: Long = 0L,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Long = 0L
)
