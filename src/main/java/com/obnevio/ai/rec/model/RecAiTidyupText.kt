/*
 * Serializable pair of optional scenario name and content, both null by default.
 */
package com.obnevio.ai.rec.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RecAiTidyupText(val scenarioName:String? = null,val content:String? = null):Serializable
