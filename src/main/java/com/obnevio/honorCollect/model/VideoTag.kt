/*
 * Holds one video tag: a required timeOffset plus optional type, text and file URI.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class VideoTag (
    val tagType: String? = null,
    val timeOffset: Long,
    val textContent: String? = null,
    val fileUri: String? = null
)
