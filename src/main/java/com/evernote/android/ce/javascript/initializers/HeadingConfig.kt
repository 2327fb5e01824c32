/*
 * Holds an optional list of strings named folded, kept by @Keep.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class HeadingConfig(val folded: List<String>?)
