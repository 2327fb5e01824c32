/*
 * Wraps a nullable list of HCFailedItem entries; @Keep keeps it from shrinking.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class FailedDesc(
        val failedItem: List<HCFailedItem>?
)
