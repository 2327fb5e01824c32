/*
 * Holds three nullable texts (title, content and tip content); @Keep keeps it from code shrinking.
 */
package com.evernote.ui.tiers

import androidx.annotation.Keep

@Keep
data class LotteryNotification(
        val title: String?,
        val content: String?,
        val tipContent: String?
)
