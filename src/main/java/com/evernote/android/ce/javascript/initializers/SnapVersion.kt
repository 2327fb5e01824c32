/*
 * Holds a current and a previous snapshot string, both required.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class SnapVersion(
    val snapshot: String,
    val prevSnapshot: String,
)
