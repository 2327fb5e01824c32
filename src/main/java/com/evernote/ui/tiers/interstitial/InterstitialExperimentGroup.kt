/*
 * Declares the interstitial experiment's two groups, each giving its reported group name.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.experiment.ExperimentGroup

enum class InterstitialExperimentGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_CONDENSED_BILLING_PICKER("B_Condensed_Billing_Picker")
}
