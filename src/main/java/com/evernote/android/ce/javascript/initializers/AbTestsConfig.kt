/*
 * Wraps the A/B test assignment that applies to preview.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class AbTestsConfig(
    val preview: AbTestInfo
)
