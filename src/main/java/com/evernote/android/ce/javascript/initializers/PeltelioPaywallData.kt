/*
 * Pairs a service level with the paywall block configurations read from JSON.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * The list is read from JSON key data.
 */
@Keep
data class PeltelioPaywallData(
    @field:JsonName("serviceLevel")
    val serviceLevel: Int,
    @field:JsonName("data")
    val blockDataList: List<PeltelioPaywallBlockConfiguration>
)
