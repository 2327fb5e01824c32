/*
 * Holds a source's type, MIME type, file URI and text, all nullable with null defaults.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
data class SourceContent(
    val sourceType: String? = null,
    val mimeType: String? = null,
    val fileUri: String? = null,
    val textContent: String? = null
)
