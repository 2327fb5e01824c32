/*
 * Holds the templates and supported languages, and both lists default to empty.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class GetAiSummaryTemplatesData(
    val templates: List<AiSummaryTemplateResponse> = listOf(),
    val supportLanguages: List<SupportLanguage> = listOf()
)
