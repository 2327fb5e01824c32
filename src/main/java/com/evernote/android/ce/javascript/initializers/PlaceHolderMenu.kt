/*
 * Gson-mapped Serializable menu placeholder with three optional strings, each defaulting to empty.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep data class PlaceHolderMenu(
    @field:SerializedName("scenarioName") val scenarioName: String? = "",
    @field:SerializedName("text") val text: String? = "",
    @field:SerializedName("en-text") val enText: String? = "") : Serializable {

    /**
     * Leaves enText out of the string form.
     */
    override fun toString() = "PlaceHolderMenu(scenarioName=$scenarioName, text=$text)"
}
