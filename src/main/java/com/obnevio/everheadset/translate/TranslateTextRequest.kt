/*
 * Text-translation request: equipment id, numeric translate type, content and sn.
 */
package com.obnevio.everheadset.translate

import androidx.annotation.Keep

@Keep
data class TranslateTextRequest(
    val equipmentId: String,
    val translateType: Int,
    val content: String,
    val sn: String
)
