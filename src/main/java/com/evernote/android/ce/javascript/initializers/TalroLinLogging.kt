/*
 * Holds the logging level as a plain string, which defaults to CONFIG.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinLogging(
    val level: String = "CONFIG"
)
