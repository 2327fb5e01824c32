/*
 * Holds one summary template. Every field has a default, so it can be built with no arguments.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class AiSummaryTemplateResponse(
    val guid: String = "",
    val title: String = "",
    val tag: List<String> = listOf(),
    val typeInfo: AiSummaryTemplateTypeInfo? = null
)
