/*
 * Holds the shortcuts and editing flags; both are on unless set false.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinKeyboardSettings(
    val shortcuts: Boolean = true,
    val editing: Boolean = true
)
