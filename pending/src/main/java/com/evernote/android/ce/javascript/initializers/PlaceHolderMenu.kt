package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import se.a_2
import java.io.Serializable

@Keep data class PlaceHolderMenu(
    @field:a_2("scenarioName") val scenarioName: String? = "",
    @field:a_2("text") val text: String? = "",
    @field:a_2("en-text") val enText: String? = "") : Serializable {

    /**
     * enText is left out of this text, but data class equality and hashing still include it.
     */
    override fun toString() = "PlaceHolderMenu(scenarioName=$scenarioName, text=$text)"
}
