/*
 * Describes one paywall block by code, name, English name and model-use flag.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Gson maps each field by its JSON key below.
 */
@Keep
data class PeltelioPaywallBlockConfiguration(
    @field:JsonName("code")
    val code: String,
    @field:JsonName("name")
    val name: String,
    @field:JsonName("enName")
    val enName: String,
    @field:JsonName("canUseModel")
    val canUseModel: Boolean
)
