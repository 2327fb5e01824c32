/*
 * Holds the text, colour and Int values an AI paywall is built from, plus a nested
 * FeatureDialogInfo; only subOperation is nullable and defaulted.
 */
package com.obnevio.paywall.dialog

data class AIPayWallInfo(
        val logo: Int,
        val title: String,
        val subTitle: String,
        val checkFeatureDesc: String,
        val unLockBgColor: Int,
        val unLockIcon: Int,
        val unLockTitle: String,
        val unLockDesc: String,
        val unlockTextColor: Int,
        val featureDialogInfo: FeatureDialogInfo,
        val subOperation: String? = ""
)
