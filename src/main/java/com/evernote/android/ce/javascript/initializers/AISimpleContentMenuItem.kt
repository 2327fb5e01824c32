/*
 * One menu entry read by Gson: display text, English text under the "en-text" key, and the
 * scenario names it expands into.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
data class AISimpleContentMenuItem(
    @SerializedName("text") val text: String? = "",
    @SerializedName("en-text") val enText: String? = "",
    @SerializedName("scenarios") val scenarios: MutableList<String>?
) : Serializable
