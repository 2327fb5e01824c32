package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * Either item may be left out; both default to null.
 */
@Keep
data class MauConfig(val todo: MauItem? = null,
                     val outline: MauItem? = null)
