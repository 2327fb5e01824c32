/*
 * Holds the optional scenario name, description and ID of the previous request, as carried by
 * AIResult.
 */
package com.obnevio.peltelio.ai.data.entity

import androidx.annotation.Keep

@Keep
data class PrevRequestInfo(
    val scenarioName: String? = null,
    val description: Description? = null,
    val requestId: String? = null
)
