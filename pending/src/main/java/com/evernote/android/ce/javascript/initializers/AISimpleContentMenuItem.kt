package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
data class AISimpleContentMenuItem(
    @a_2("text") val text: String? = "",
    @a_2("en-text") val enText: String? = "",
    @a_2("scenarios") val scenarios: MutableList<String>?
) : Serializable
