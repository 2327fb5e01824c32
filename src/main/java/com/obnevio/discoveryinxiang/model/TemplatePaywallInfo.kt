/*
 * Holds eight Int fields plus the price and everCoinText strings for one paywall template's
 * display.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class TemplatePaywallInfo(
    val title: Int,
    val desc: Int,
    val checkAllText: Int,
    val unlockTitle: Int,
    val unLockDesc: Int,
    val extra: Int,
    val unLockBg: Int,
    val unLockIcon: Int,
    val price: String,
    val everCoinText: String
)
