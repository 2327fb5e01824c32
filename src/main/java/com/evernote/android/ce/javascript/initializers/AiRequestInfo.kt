/*
 * Fields of one AI request, each nullable and defaulting to empty.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class AiRequestInfo(
    val scenarioName: String? = "",
    val input: String? = "",
    val language: String? = "",
    val params: String? = ""
)
