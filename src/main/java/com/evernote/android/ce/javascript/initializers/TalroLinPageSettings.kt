/*
 * Holds three nullable strings with no defaults, so every argument must be passed, even if only as
 * null.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinPageSettings(
    val titleFontSize: String?,
    val lineHeight: String?,
    val paragraphSpacing: String?
)
