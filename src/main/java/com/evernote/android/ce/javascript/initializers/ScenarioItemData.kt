/*
 * Describes one scenario item, with its texts, icon, translation options and paywall limits, read
 * from JSON keys such as en-text. It can be passed between components either as a Parcelable or as
 * a Serializable.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as JsonName

/**
 * options and paywallLimitLevel have no default, so both must be given even when null.
 */
@Keep
@Parcelize
data class ScenarioItemData(
    @field:JsonName("type")
    val type: Int? = 0,
    @field:JsonName("text")
    val text: String? = "",
    @field:JsonName("en-text")
    val enText: String? = "",
    @field:JsonName("scenarioName")
    val scenarioName: String? = "",
    @field:JsonName("icon")
    val icon: String? = "",
    @field:JsonName("options")
    val options: ArrayList<TranslationItem>?,
    @field:JsonName("paywall")
    val paywall: Boolean? = false,
    @field:JsonName("paywallLimitLevel")
    val paywallLimitLevel: Int?,
) : Parcelable, Serializable {

    // Paywall fields are left out of the string form.
    override fun toString(): String {
        return "ScenarioItemData(type=$type, text=$text, enText=$enText, scenarioName=$scenarioName, icon=$icon, options=$options)"
    }
}
