/*
 * Holds a single imageClickEvents flag, which is on unless set false.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinImageConfig(
    val imageClickEvents: Boolean = true
)
