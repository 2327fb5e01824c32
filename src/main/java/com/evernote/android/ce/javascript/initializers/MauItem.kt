/*
 * Holds an enabled flag and an integer trigger count, kept by @Keep.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class MauItem(
    val enabled: Boolean,
    val triggerCount: Int)
