/*
 * Request body whose single "group" value Gson maps to JSON.
 */
package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegistrationInFreePeriodRequest(
    @SerializedName("group")
    val group: String
)
