/*
 * Gson maps a response whose status object is read into a Status; @Keep keeps the class through
 * shrinking.
 */
package com.obnevio.freetrail.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SevenDayFreeTrailRep(
    @SerializedName("status")
    val status: Status
)
