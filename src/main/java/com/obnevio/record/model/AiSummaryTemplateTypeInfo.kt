/*
 * Holds the type code and name of a template, and both default to empty strings.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class AiSummaryTemplateTypeInfo(
    val typeCode: String = "",
    val typeName: String = ""
)
