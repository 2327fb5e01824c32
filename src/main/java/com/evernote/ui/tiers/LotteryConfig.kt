/*
 * Pairs a show flag with an optional URL; @Keep keeps it from code shrinking.
 */
package com.evernote.ui.tiers

import androidx.annotation.Keep

@Keep
data class LotteryConfig(
        val show: Boolean,
        val url: String?
)
