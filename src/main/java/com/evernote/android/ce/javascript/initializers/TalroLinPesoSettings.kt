/*
 * Holds one id string, which defaults to en-note when not given.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinPesoSettings(
    val id: String = "en-note"
)
