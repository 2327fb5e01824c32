/*
 * Event recording an AI button click with its scenario name.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AIButtonClick(
    val scenarioName: String
) : CeEvent()
