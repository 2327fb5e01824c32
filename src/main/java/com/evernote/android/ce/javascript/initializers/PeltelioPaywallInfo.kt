/*
 * Holds three Gson-mapped JSON fields: a list of PeltelioPaywallData limit entries plus two
 * integer values, highestServiceLevel and freetrialStatus.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PeltelioPaywallInfo(

        @SerializedName("limit")
        val limit: List<PeltelioPaywallData>,

        @SerializedName("highestServiceLevel")
        val highestServiceLevel: Int,

        @SerializedName("freetrialStatus")
        val freetrialStatus: Int
)
