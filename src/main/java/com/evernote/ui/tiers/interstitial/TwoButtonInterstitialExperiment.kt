/*
 * Defines the two-button interstitial experiment through the Firebase experiment coordinator,
 * falling back to the control group.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.firebase.FirebaseBaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator

class TwoButtonInterstitialExperiment(
        firebaseExperimentCoordinator: FirebaseExperimentCoordinator
) : FirebaseBaseExperiment<InterstitialExperimentGroup>(firebaseExperimentCoordinator) {

    override val name: String = "DRDNOTE_30027_Two_Button_Interstitial"
    override val defaultGroup: ExperimentGroup = InterstitialExperimentGroup.A_CONTROL
    /**
     * Every enum value is a candidate group, so adding a constant adds a group.
     */
    override val groups: List<InterstitialExperimentGroup> = InterstitialExperimentGroup.values().toList()
}
